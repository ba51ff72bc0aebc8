package com.syneno.function.billing

import android.text.TextUtils
import com.android.absbase.App
import com.android.absbase.utils.ProcessUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.TimeUtils
import com.android.billing.compat.BillingCompat
import com.android.billing.compat.notice.mode.DiscountProduct
import com.config.remote.RemoteStrings
import com.config.remote.UserInfo
import com.config.remote.manager.ConfigManager
import com.config.remote.random.WeightedRandom
import com.syneno.R
import com.syneno.app.AppConfig
import com.syneno.billing.BillingActivity
import com.syneno.function.resource.ResourceUrl
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue

object BillingManager : ConfigManager.ConfigListener {
    private val scenes: MutableMap<String, BillingInfoParser.SingleBillingInfo> by lazy {
        mutableMapOf<String, BillingInfoParser.SingleBillingInfo>()
    }
    private var billingConfig: BillingInfoParser.SceneBillingInfo? = null

    var yearSku = "com.photo.year"
        private set
    private var yearSku30Off = "com.photo.year30off"
    private var yearSku20Off = "com.photo.year20off"
    var monthSku = "com.photo.month"
        private set
    private var monthSku30Off = "com.photo.month30off"
    private var monthSku20Off = "com.photo.month20off"
    var defaultSku = ""
        private set


    private val listeners: ConcurrentLinkedQueue<Listener> = ConcurrentLinkedQueue()
    var weeklyPrice = "$0.79"
        private set
    var dailyPrice = "$0.26"
        private set
    var monthlyPrice = "$23.99"
        private set
    var quarterlyPrice = "$192.89"
        private set
    var yearlyPrice = "$94.99"
        private set


    var discountPrice = "$7.92"
        private set
    var promoText = ""
        private set

    var promoTitle = ""
        private set
    var mode = 1
        private set
    var sceneTag = ""
        private set

    /**
     * Stays 30 for new users and 100 for others until a config item sets it.
     */
    var limit = if (UserInfo.getInstance().isNewUser()) 30 else 100
        private set

    /**
     * Defaults to true for non-VIP users until refreshProducts applies the config's isEnabled
     * flag.
     */
    var isActive = !AppConfig.isVip()
        set(value) {
            // Listeners run before the field is assigned, so reading isActive inside onChanged
            // still gives the old value. No notification is sent when the value is unchanged.
            if (field != value) {
                notifyListeners()
            }
            field = value
        }

    var maxDisplays = 1
    private var publicKey = "YOUR_BASE64_PUBLIC_KEY"
    private var lastSource = ""
    private var videoPath: String = ResourceUrl.getUrl("ev/qr-video1.mp4")
    private var targetType: Int = 3
    private var skuConfigs = HashMap<String, BillingConfig.SkuConfig>()
    /**
     * Built once at object init from the initial sku values. Empty entries, such as the initial
     * defaultSku, are dropped.
     */
    private var skuList = arrayOf(yearSku, monthSku, yearSku20Off, yearSku30Off, monthSku20Off,
            monthSku30Off, defaultSku).filter { it.isNotEmpty() }.toTypedArray()


    /**
     * Results are cached per scene until refreshProducts clears the cache, and the chosen id is
     * stored, so a scene keeps the same item across calls and restarts.
     */
    fun getSceneConfig(scene: String): BillingInfoParser.SingleBillingInfo? {
        val sceneBillingInfo = billingConfig ?: return null
        val items = sceneBillingInfo.getItemsForScene(scene)
        if (items != null) {
            var result = scenes[scene]
            if (result != null) return result
            val key = AppConfig.getSceneItemId(scene)
            val sb = StringBuilder()
            var i = 0
            // Use the stored item if present, else a weighted random pick over "index:weight" pairs
            for (item in items) {
                // Builds "index:weight" pairs, e.g. weights 3 and 1 give "0:3,1:1".
                sb.append("$i:${item.weight},")
                val sku = item.id
                if (key.isNotEmpty() && TextUtils.equals(key, sku)) {
                    result = item
                    break
                }
                i++
            }
            if (result == null) {
                // A null or non-numeric pick falls back to index 0; getOrNull turns an
                // out-of-range index into null.
                result = items.getOrNull((WeightedRandom.create(sb.removeSuffix(",").toString())
                    .next()?.toIntOrNull() ?: 0))
            }
            if (result == null) return null
            scenes[scene] = result
            AppConfig.setSceneItemId(scene, result.id)
            return result
        }
        return null
    }

    fun getSkuConfig(sku: String): BillingConfig.SkuConfig? {
        return skuConfigs[sku]
    }

    fun getSkuDisplayName(sku: String): String =
            getSkuConfig(sku)?.let { if (it.targetSku.isNotEmpty()) it.targetSku else sku } ?: sku

    fun hasSpecialOffer(): Boolean = AppConfig.getOfferCount() > 0

    fun resolveText(text: String?): String? {
        // Null and empty text are returned unchanged. "$$name" is looked up in RemoteStrings as
        // "name"; any other text is returned as is.
        if (text.isNullOrEmpty()) return text
        if (!text.startsWith("\$\$")) return text
        val key = text.substring("\$\$".length)
        return RemoteStrings.getString(key)
    }

    fun isTargetMatched(): Boolean {
        // 1 matches new users, 2 matches existing users, 3 matches everyone, and any other value
        // matches no one.
        return when (targetType) {
            1 -> UserInfo.getInstance().isNewUser()
            2 -> !UserInfo.getInstance().isNewUser()
            3 -> true
            else -> false
        }
    }

    fun onKeepAlive() {
        val processName = ProcessUtils.getProcessName(App.getContext())
        // Runs in the main process or in a process whose name ends with "keep_alive_remote".
        if (App.isMainProcess() || processName != null && processName.endsWith("keep_alive_remote")) {
            setupBilling()
        }
    }

    private fun setupBilling() {
        // Nothing is set up for VIP users or when the key is empty.
        if (publicKey.isNotEmpty() && isActive) {
            BillingCompat.setPublicKey(publicKey)
            BillingCompat.setSkuList(skuList.toList())
            BillingCompat.setDiscountProducts(HashMap<String, List<DiscountProduct>>().apply {
                put(yearSku, yearDiscounts.toList())
                put(monthSku, monthDiscounts.toList())
                put(defaultSku, defaultDiscounts.toList())
            })

            AppConfig.setBillingVersion(2)
            // Zero means no value is stored, so the in-memory default is kept.
            if (AppConfig.getMaxDisplays() != 0) {
                maxDisplays = AppConfig.getMaxDisplays()
            }
            if (AppConfig.getUserGroup() == 0) {
                // Assigns group 1 or 2, only once, while no group is stored.
                AppConfig.setUserGroup(Random().nextInt(2) + 1)
            }
            refreshProducts()

            // Banner urls are pushed only in the main process. The keep-alive process only
            // configures billing.
            if (App.isMainProcess()) {
                BillingActivity.setDefaultBannerVideo(videoPath)
                BillingActivity.setBannerImage(lastSource)
            }
        }
    }

    override fun refreshProducts() {
        // The cache and billingConfig are replaced before the early return below, so a missing
        // billing item still resets scene picks.
        scenes.clear()
        billingConfig = ConfigManager.getInstance().getConfig(100, BillingInfoParser::class.java) as BillingInfoParser.SceneBillingInfo?
        val key = AppConfig.getBillingItemId()
        val items = ConfigManager.getInstance().getConfigList(10, BillingConfig::class.java) as List<BillingConfig.Item>?
        var item: BillingConfig.Item? = null
        if (items != null) {
            val sb = StringBuilder()
            var i = 0
            // Use the stored item if present, else a weighted random pick over "index:weight" pairs
            for (billingItem in items) {
                sb.append("$i:${billingItem.weight},")
                val sku = billingItem.id
                if (key.isNotEmpty() && TextUtils.equals(key, sku)) {
                    item = billingItem
                    break
                }
                i++
            }
            if (item == null) {
                item = items.getOrNull((WeightedRandom.create(sb.removeSuffix(",").toString())
                    .next()?.toIntOrNull() ?: 0))
            }
        }
        if (item == null) return

        AppConfig.setBillingItemId(item.id)
        if (item.image.isNotEmpty())
            lastSource = item.image
        if (item.videoUrl.isNotEmpty())
            videoPath = item.videoUrl

        if (item.tag.isNotEmpty()) {
            sceneTag = item.tag
        }

        // A value of -1 keeps the current maxDisplays. Any other value is also persisted so that
        // setupBilling can restore it.
        if (item.maxDisplays != -1) {
            maxDisplays = item.maxDisplays
            AppConfig.setMaxDisplays(maxDisplays)
        }
        // May fire listeners through the isActive setter.
        isActive = item.isEnabled && !AppConfig.isVip()
        // A value of -1 keeps the current mode.
        if (item.mode != -1) {
            mode = item.mode
        }
        limit = item.limit
        targetType = item.targetType
        skuConfigs = item.skuConfigs
        // Edits the matching DiscountProduct entries in place. A renamed sku stays renamed, so
        // later refreshes match against the new name.
        val updatePrice = { sku: String, config: BillingConfig.SkuConfig, products: Array<DiscountProduct> ->
            products.forEach {
                if (it.sku.equals(sku, ignoreCase = true)) {
                    if (config.targetSku.isNotEmpty()) {
                        it.sku = config.targetSku
                    }
                    if (config.title.isNotEmpty()) {
                        it.title = config.title
                    }
                    if (config.description.isNotEmpty()) {
                        it.description = config.description
                    }
                }
            }
        }
        val extraSkuList = mutableListOf<String>()
        skuConfigs.forEach { (sku, config) ->
            updatePrice(sku, config, yearDiscounts)
            updatePrice(sku, config, monthDiscounts)
            updatePrice(sku, config, defaultDiscounts)
            val targetSku = config.targetSku
            if (targetSku.isNotEmpty()) {
                extraSkuList.add(targetSku)
            }
        }
        if (extraSkuList.isNotEmpty()) {
            // The HashSet drops duplicates when target skus are merged in, and the order of
            // skuList is not kept.
            val newSkuList = HashSet<String>()
            newSkuList.addAll(skuList)
            newSkuList.addAll(extraSkuList)
            skuList = newSkuList.toTypedArray()
            BillingCompat.setSkuList(skuList.toList())
        }
    }

    private val yearDiscounts = arrayOf(
            DiscountProduct(yearSku, yearSku, ResourceUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                    ResourceUtils.getString(R.string.grace_period_expiring_day_tip),
                    100, TimeUtils.getDayMillis() * 5),
            DiscountProduct(yearSku20Off, yearSku, ResourceUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                    ResourceUtils.getString(R.string.grace_period_expiring_discount_eighty_percent_tip),
                    80, TimeUtils.getDayMillis() * 2),
            DiscountProduct(yearSku30Off, yearSku, ResourceUtils.getString(R.string.grace_period_expiring_tip2),
                    ResourceUtils.getString(R.string.grace_period_expiring_discount_seventy_percent_tip) + String(Character.toChars(0x1F4A9)) + "!",
                    70, TimeUtils.getDayMillis() * 1))


    private val monthDiscounts = arrayOf(
            DiscountProduct(monthSku, monthSku, ResourceUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                    ResourceUtils.getString(R.string.grace_period_expiring_day_tip),
                    100, TimeUtils.getDayMillis() * 5),
            DiscountProduct(monthSku20Off, monthSku, ResourceUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                    ResourceUtils.getString(R.string.grace_period_expiring_discount_eighty_percent_tip),
                    80, TimeUtils.getDayMillis() * 2),
            DiscountProduct(monthSku30Off, monthSku, ResourceUtils.getString(R.string.grace_period_expiring_tip2),
                    ResourceUtils.getString(R.string.grace_period_expiring_discount_seventy_percent_tip) + String(Character.toChars(0x1F4A9)) + "!",
                    70, TimeUtils.getDayMillis() * 1))


    private val defaultDiscounts = arrayOf(
            DiscountProduct(defaultSku, defaultSku, ResourceUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                    ResourceUtils.getString(R.string.grace_period_expiring_day_tip),
                    100, TimeUtils.getDayMillis() * 5))


    init {

        // VIP users are never registered for config ids 10 and 100, so refreshProducts is not
        // called from this listener for them.
        if (!AppConfig.isVip()) {
            ConfigManager.getInstance().addListener(10, this)
            ConfigManager.getInstance().addListener(100, this)
        }
    }

    interface Listener {
        fun onChanged()
    }

    private fun notifyListeners() {
        // Iterates a snapshot, so listeners can be added or removed during a callback.
        for (listener in listeners.toTypedArray()) {
            listener.onChanged()
        }
    }

}
