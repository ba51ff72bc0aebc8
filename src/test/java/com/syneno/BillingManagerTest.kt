/*
 * Checks how BillingManager reads the remote config. Section 10 holds billing items, picked by the
 * stored id or else by weight, with their tag, display count, sku configs and target type. Section
 * 100 holds scene items, picked once and kept until refreshProducts, and strings resolves keyed
 * texts. The file also covers keep-alive set-up, special offers, the parser's defaults and which
 * client BillingManager2 creates.
 */
package com.syneno

import com.android.absbase.utils.PrefsUtil
import com.android.billing.compat.BillingCompat
import com.syneno.app.AppConfig
import com.syneno.function.billing.BillingInfoParser
import com.syneno.function.billing.BillingManager
import com.syneno.function.billing.BillingManager2
import com.syneno.function.billing.BillingManagerStub
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BillingManagerTest : AppTestBase() {
    @Test
    fun itemPickTakesTheStoredIdElseAWeightedPick() {
        BillingManager.maxDisplays = 1
        AppConfig.setBillingItemId("b")
        val items = """{"10":[{"id":"a","weight":5,"max_displays":2},{"id":"b","weight":0,"tag":"t1"}]}"""
        loadRemoteConfig(items)
        // The stored id b wins even with weight 0 and brings its tag t1; b has no max_displays, so
        // the count stays 1.
        assertEquals("b", AppConfig.getBillingItemId())
        assertEquals("t1", BillingManager.sceneTag)
        assertEquals(1, BillingManager.maxDisplays)

        // With an empty stored id, the weighted pick applies: b's weight of 0 leaves a, whose
        // max_displays of 2 is applied and stored.
        AppConfig.setBillingItemId("")
        loadRemoteConfig(items)
        assertEquals("a", AppConfig.getBillingItemId())
        assertEquals(2, BillingManager.maxDisplays)
        assertEquals(2, AppConfig.getMaxDisplays())
    }

    @Test
    fun scenePickIsKeptAndTheStoredIdWins() {
        loadRemoteConfig("""{"100":[{"sbis":{"s":[{"sku":"x","abv":0},{"sku":"y","abv":3}]}}]}""")
        // abv 0 leaves y as the only pick; the pick is stored under the scene name, and an unknown
        // scene gives null.
        assertEquals("y", BillingManager.getSceneConfig("s")?.id)
        assertEquals("y", AppConfig.getSceneItemId("s"))
        assertNull(BillingManager.getSceneConfig("other"))

        // A stored id set afterwards has no effect until refreshProducts drops the kept pick; then
        // x wins.
        AppConfig.setSceneItemId("s", "x")
        assertEquals("y", BillingManager.getSceneConfig("s")?.id)
        BillingManager.refreshProducts()
        assertEquals("x", BillingManager.getSceneConfig("s")?.id)
    }

    @Test
    fun keepAliveSetsUpBilling() {
        BillingManager.isActive = true
        AppConfig.setMaxDisplays(2)
        // Keep-alive reads the stored display count, puts the user in group 1 or 2, and adds the
        // year sku with three discount products.
        BillingManager.onKeepAlive()
        assertEquals(2, BillingManager.maxDisplays)
        assertTrue(AppConfig.getUserGroup() in 1..2)
        assertTrue(BillingCompat.getSkuList().contains(BillingManager.yearSku))
        assertEquals(3, BillingCompat.getDiscountProducts()[BillingManager.yearSku]?.size)

        loadRemoteConfig("""{"10":[{"id":"i","sku_configs":{"com.photo.month":{"target_sku":"com.photo.month.v2","title":"T"}}}]}""")
        // A sku config maps a sku to its target_sku for display and adds the target to the sku
        // list; an unmapped sku comes back unchanged.
        assertEquals("com.photo.month.v2", BillingManager.getSkuDisplayName("com.photo.month"))
        assertEquals("other", BillingManager.getSkuDisplayName("other"))
        assertTrue(BillingCompat.getSkuList().contains("com.photo.month.v2"))
    }

    @Test
    fun textsTargetsAndOffers() {
        loadRemoteConfig("""{"10":[{"id":"i","target_type":2}],"strings":{"k":"Remote"}}""")
        // A keyed text resolves from strings and an unknown key gives null, while plain or empty
        // text stays as it is.
        assertEquals("Remote", BillingManager.resolveText("$${'$'}k"))
        assertNull(BillingManager.resolveText("$${'$'}missing"))
        assertEquals("plain", BillingManager.resolveText("plain"))
        assertEquals("", BillingManager.resolveText(""))
        // target_type 2 matches under this test setup, while 1 and 9 do not.
        assertTrue(BillingManager.isTargetMatched())
        loadRemoteConfig("""{"10":[{"id":"i","target_type":1}]}""")
        assertFalse(BillingManager.isTargetMatched())
        loadRemoteConfig("""{"10":[{"id":"i","target_type":9}]}""")
        assertFalse(BillingManager.isTargetMatched())

        assertFalse(BillingManager.hasSpecialOffer())
        // An offer_count of 1 in the preferences turns the special offer on.
        PrefsUtil.getInstance().putInt("offer_count", 1)
        assertTrue(BillingManager.hasSpecialOffer())
    }

    @Test
    fun parserReadsScenesWithDefaults() {
        // switch defaults to on, weight to 1 and title to null; an empty scene gives an empty list
        // and a missing one gives null.
        val info = BillingInfoParser().parse(JSONArray("""[{"sbis":{"a":[{"sku":"s","switch":0,"bip":"i.png"},{"sku":"t"}],"b":[]}}]""")) as BillingInfoParser.SceneBillingInfo
        val items = info.getItemsForScene("a")!!
        assertEquals(listOf("s", "t"), items.map { it.id })
        assertFalse(items[0].isSwitchOn)
        assertEquals("i.png", items[0].bannerImagePath)
        assertTrue(items[1].isSwitchOn)
        assertEquals(1, items[1].weight)
        assertNull(items[1].title)
        assertEquals(0, info.getItemsForScene("b")!!.size)
        assertNull(info.getItemsForScene("c"))
    }

    @Test
    fun workingClientOnlyWhileBillingIsActive() {
        BillingManager.isActive = true
        // While billing is active create returns the stub; inactive, or with billing_disabled set,
        // it returns another client.
        assertTrue(BillingManager2.create() is BillingManagerStub)
        BillingManager.isActive = false
        assertFalse(BillingManager2.create() is BillingManagerStub)
        BillingManager.isActive = true
        PrefsUtil.getInstance().putBoolean("billing_disabled", true)
        assertFalse(BillingManager2.create() is BillingManagerStub)
    }
}
