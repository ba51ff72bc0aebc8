/*
 * Bootstraps the app in each process it starts in. attachBaseContext runs first: it stores the
 * singleton, installs MultiDex and starts the daemon. onCreate then returns early in the
 * LeakCanary analyzer process or when the version code cannot be read. Otherwise it sets debug
 * flags, stats channels, the AsyncTask executor, the theme, the image bitmap pool and the ad SDK,
 * and queues background work only in the main process. Later callbacks pass memory pressure on to
 * the ad and image caches, add up the seconds spent in each activity in prefs, and add flags to
 * intents started from the application context.
 */
package com.syneno.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.StrictMode
import android.os.SystemClock
import androidx.multidex.MultiDex
import butterknife.ButterKnife
import com.ads.sdk.AdConfig
import com.ads.sdk.AdSdk
import com.ads.sdk.AdSdkDebug
import com.ads.sdk.AdSdkListener
import com.ads.sdk.cache.AdCache
import com.ads.sdk.strategy.AdStrategyManager
import com.android.absbase.App
import com.android.absbase.daemon.AdditionalInterface
import com.android.absbase.helper.CrashHandler
import com.android.absbase.helper.DebugHelper
import com.android.absbase.helper.ExceptionMonitor
import com.android.absbase.helper.logger.ErrorReporter
import com.android.absbase.helper.logger.FileLogger
import com.android.absbase.helper.logger.LogConfig
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.PrefsUtil
import com.android.absbase.utils.ProcessUtils
import com.android.absbase.utils.task.TaskRunner
import com.daemon.core.DaemonManager
import com.syneno.R
import com.syneno.config.AdConstants
import com.syneno.core.CoreManager
import com.syneno.data.DataInitializer
import com.syneno.function.billing.BillingManager
import com.syneno.function.common.ThreadPool
import com.syneno.function.store.StoreManager
import com.syneno.glide.GlideMemoryHelper
import com.syneno.sync.SyncHelper
import com.syneno.ui.ThemeManager
import com.syneno.utils.AppExecutors
import com.squareup.leakcanary.LeakCanary
import com.stats.core.StatsAgent
import me.xiaopan.sketch.Sketch
import java.util.concurrent.Executor

/**
 * As the AdSdkListener passed to AdSdk.init, this class gets onValueChanged callbacks, and each
 * one reruns updatePrefetchValue.
 */
class AppApplication : BaseApplication(), AdSdkListener {
    companion object {
        /**
         * Assigned in attachBaseContext, which runs before onCreate, so it is null only before the
         * application is attached.
         */
        private var instance: AppApplication? = null

        /**
         * Codes returned by getProcessType; only PROCESS_MAIN changes what onCreate does.
         */
        private const val PROCESS_UNKNOWN = -1
        private const val PROCESS_MAIN = 0
        private const val PROCESS_DAEMON = 1
        private const val PROCESS_LEAKCANARY = 2
        /**
         * Milliseconds that initBackgroundTasks waits before refreshing the store and starting
         * sync.
         */
        private const val DELAY_MS = 2000
        /**
         * Matched with contains() against the whole process name, not only the part after the
         * colon.
         */
        private const val LEAK_PROCESS_SUFFIX = "leakcanary"
        private const val DAEMON_PROCESS_SUFFIX = "daemon"
        private val CLASS_NAME = AppApplication::class.java.name

        @JvmStatic
        fun getInstance(): AppApplication? {
            return instance
        }

        val app: AppApplication?
            @JvmStatic
            get() = instance
    }

    override fun onCreate() {
        super.onCreate()
        // App.init runs before everything else, so App.getContext() is ready for the version check
        // and the SDK setup below.
        App.init(this)
        // The heap-analysis process returns here, before any SDK or stats setup.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        // Stop here if the package information cannot be read
        try {
            PackageUtils.getVersionCode(App.getContext())
        } catch (e: RuntimeException) {
            return
        }
        // Debug behaviour turns on if either the build is debuggable or the ad SDK reports debug
        // mode.
        val debuggable: Boolean = DebugChecker.isDebuggable() || AdSdkDebug.isDebugMode()

        if (debuggable) {
            LogConfig.setDebug(true)
            // The file-logging crash handler is installed only when debuggable.
            initCrashHandling()
        }

        ButterKnife.setDebug(debuggable)

        LeakCanary.install(this)

        StatsAgent.setDebug(debuggable)
        // Stats channels 1, 2 and 3 each get their own init call with the same flags, and
        // debuggable is passed to each of them.
        StatsAgent.init(this, 1, "YOUR_STATS_KEY_1", true, debuggable, true)
        StatsAgent.init(this, 2, "", true, debuggable, true)
        StatsAgent.init(this, 3, "YOUR_STATS_KEY_3", true, debuggable, true)
        // Route AsyncTask's default executor to the app's shared executor
        try {
            // setDefaultExecutor is reached through reflection; any failure is only printed, and
            // AsyncTask then keeps its own default executor.
            val cls = Class.forName("android.os.AsyncTask")
            val setDefaultExecutorMethod = cls.getMethod("setDefaultExecutor",
                    Executor::class.java)
            // The method is static, so the receiver passed to invoke is ignored.
            setDefaultExecutorMethod.invoke(AsyncTask::class.java,
                    AppExecutors.getDefault())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ThemeManager.setup(this, 2, 0, null)

        // The bitmap pool is set up before the ad SDK and before background tasks start loading
        // images.
        initImageCache()
        initDependencies()

        // Only a process whose name has no colon runs the background tasks; daemon, LeakCanary and
        // unknown processes still run every earlier step.
        if (getProcessType() == PROCESS_MAIN) {
            initBackgroundTasks()
        }

        // Cleared on every onCreate that gets this far, in every process that does.
        AppConfig.AppConfigHolder.setFirstLaunch(false)
        BillingManager.onKeepAlive()

        setupStrictMode()
    }

    private fun initDependencies() {
        // The config is built in the builder lambda: three ad slots with ids 1 to 3 named ad1 to
        // ad3, and a pool size of 5.
        val config: AdConfig = AdConfig.create {
            setAttributionKey("YOUR_ATTRIBUTION_KEY")
            setMediationKey("YOUR_MEDIATION_SDK_KEY")
            setAnalyticsKey("")
            setAdUnitId("YOUR_AD_UNIT_ID")
            setAdMobAppId("YOUR_ADMOB_APP_ID")
            setAppSecret("")
            setAppId("YOUR_APP_ID")
            setAppSign("")
            setPublisherId("YOUR_PUBLISHER_ID")
            setAutoInit(true)
            setPoolSize(5)
            setChannel("")
            setSecondSlotId(2)
            setSecondSlotName("ad2")
            setFirstSlotId(1)
            setFirstSlotName("ad1")
            setThirdSlotId(3)
            setThirdSlotName("ad3")
            setPrimaryRawRes(R.raw.pe)
            setSecondaryRawRes(R.raw.se)
            setProductId(AdConstants.PRODUCT_ID)
            setProductChannel(AdConstants.PRODUCT_CHANNEL)
            setAppName(getString(R.string.app_name))
            setAppIcon(R.mipmap.ic_launcher)
            setSponsoredText("Sponsored")
            setAdIcon(R.drawable.sc_ad_icon)
        }

        AdSdk.init(this, config, this)
        // crashListener is a property initializer, so it is already built during construction,
        // well before onCreate calls this.
        AdSdk.getInstance().setExceptionListener(crashListener)
        AdStrategyManager.getInstance().setEnabled(false)
        // Runs once after init; onValueChanged calls it again on every later change.
        updatePrefetchValue()
    }

    private fun initBackgroundTasks() {
        // DataInitializer runs first, then the CoreManager singleton is created and the job
        // service started, and only then is prepare() called; any exception from prepare is
        // dropped.
        DataInitializer.init()
        CoreManager.getInstance()
        JobAssignmentService.start(this)

        try {
            CoreManager.getInstance().prepare()
        } catch (e: Exception) {

        }

        // After DELAY_MS (2000 ms) the store refresh and sync start run together; an exception in
        // one stops the steps after it and is dropped.
        TaskRunner.postDelayed(Runnable {
            try {
                StoreManager.getInstance().refresh()
                CoreManager.getInstance()
                SyncHelper.start(App.getContext())
            } catch (e: Exception) {

            }
        }, DELAY_MS)
    }

    override fun attachBaseContext(base: Context) {
        // Set before super so that getInstance() already returns this during MultiDex install and
        // daemon start.
        instance = this
        super.attachBaseContext(base)
        // MultiDex.install needs the base context, so it must come after super.attachBaseContext.
        MultiDex.install(this)
        initCompat()
        try {
            // The daemon gets the class name of DaemonAdditional; if start throws, the stack trace
            // is printed and attach goes on.
            DaemonManager.start(base, packageName, DaemonAdditional::class.java.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Installs an empty VM policy so file URIs can be shared with other apps
    private fun setupStrictMode() {
        try {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        } catch (e: Exception) {
            // Errors are reported only in debug or ad-debug mode, and otherwise dropped.
            if (AdSdkDebug.isDebugMode() || DebugChecker.isDebuggable()) {
                ErrorReporter.report(e)
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Drops cached ads and Glide's memory cache when the system is low on memory.
        AdCache.getInstance().clear()
        GlideMemoryHelper.onLowMemory()
    }

    /**
     * Its class name is handed to DaemonManager.start; both hooks are empty.
     */
    class DaemonAdditional : AdditionalInterface {
        override fun additional(context: Context) {

        }

        override fun checkAdditional(context: Context) {

        }

    }

    /**
     * Keyed by activity class name, so two live instances of the same activity share one start
     * time, and the later enter overwrites it.
     */
    private val activityStartTimes: MutableMap<String, Long> = HashMap()

    override fun onValueChanged(key: String?, value: Int?) {
        updatePrefetchValue()
    }

    private fun initCrashHandling() {
        DebugHelper.getInstance().init(this)
        CrashHandler.getInstance(this).install()
        CrashHandler.getInstance(this).setListener(object : CrashHandler.Listener {
            // Writes the exception to the file log, flushes it, then pauses 500 ms before
            // returning false.
            override fun handleException(t: Thread, ex: Throwable): Boolean {
                FileLogger.log("Exception", ex.message, ex)
                FileLogger.flush()
                SystemClock.sleep(500)
                return false
            }

            override fun handleUncaught(t: Thread, ex: Throwable): Boolean {
                return false
            }

        })
    }

    override fun startActivity(intent: Intent?) {
        intent?.let {
            // NEW_TASK is required when an activity is started from a non-Activity context such as
            // this Application.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.component?.let { component ->
                if ("com.google.android.gms.ads.AdActivity" == component.className) {
                    // Only the Google ads AdActivity also gets CLEAR_TOP.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            }
        }
        try {
            // Any exception from the start, such as no matching activity, is printed and not
            // thrown.
            super.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityEnter(activity: Activity) {
        super.onActivityEnter(activity)
        val className = activity.javaClass.name
        activityStartTimes[className] = System.currentTimeMillis()
    }

    override fun onActivityExit(activity: Activity) {
        super.onActivityExit(activity)
        val start = activityStartTimes[activity.javaClass.name]
        // A missing entry or a zero start time adds nothing.
        if (start != null && start != 0L) {
            // Example: enter at 10,000 ms and exit at 73,500 ms gives 63 seconds, because integer
            // division drops the remainder.
            val seconds = ((System.currentTimeMillis() - start) / 1000).toInt()
            // Accumulates the seconds spent in each activity
            PrefsUtil.getInstance().putInt(activity.javaClass.name,
                    PrefsUtil.getInstance().getInt(activity.javaClass.name, 0) + seconds)
        }
        // Glide memory is cleared on each activity exit that leaves the app in the background.
        if (App.isInBackground()) {
            GlideMemoryHelper.clearMemory()
        }
    }

    fun clearBitmap() {
        bitmap = null
    }

    /**
     * Holds a single shared bitmap on the application object; clearBitmap drops the reference.
     */
    var bitmap: Bitmap? = null

    private val threadPool by lazy { ThreadPool() }

    private fun initCompat() {

    }

    private fun updatePrefetchValue() {
    }

    /**
     * Handed to the ad SDK as its exception listener; it never asks to ignore an exception, and
     * onException does nothing.
     */
    private val crashListener = object : ExceptionMonitor.Listener {
        override fun shouldIgnore(thread: Thread, throwable: Throwable): Boolean {
            return false
        }

        override fun onException(t: Thread, e: Throwable) {

        }
    }

    private fun initImageCache() {
        try {
            val width = DeviceUtils.getWidthPixels()
            val height = DeviceUtils.getRealHeight()
            // Four bytes per pixel times two full screens, for example 1080 x 2340 x 4 x 2 =
            // 20,217,600 bytes.
            val bitmapMaxLength = width * height * 4 * 2

            val sketch = Sketch.with(App.getContext())
            val configuration = sketch.configuration
            // If the screen size or Sketch setup throws, the stack trace is printed and Sketch
            // keeps its default pool.
            configuration.setBitmapPool(me.xiaopan.sketch.cache.LruBitmapPool(App.getContext(), bitmapMaxLength))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is passed through unchanged so Glide can decide how much to release.
        GlideMemoryHelper.onTrimMemory(level)
    }

    fun getProcessType(): Int {
        // Example: "com.syneno" gives MAIN and "com.syneno:daemon" gives DAEMON; a null name or
        // any other suffix gives UNKNOWN.
        val processName = ProcessUtils.getProcessName(this)
        if (processName != null) {
            if (!processName.contains(":")) {
                return PROCESS_MAIN
            } else if (processName.contains(DAEMON_PROCESS_SUFFIX)) {
                return PROCESS_DAEMON
            } else if (processName.contains(LEAK_PROCESS_SUFFIX)) {
                return PROCESS_LEAKCANARY
            }
        }
        return PROCESS_UNKNOWN
    }

}
