/*
 * Runs a seven-page onboarding flow in a ViewPager: an intro, a guide, two multiple-choice
 * questions, a mining guide, a timed mining test and a final page. buildFragments fixes the page
 * order, and the activity then wires each page's doNext and doPrevious callbacks, so every
 * index-based branch in this class depends on that order. Finishing a question or test shows a
 * shared correct overlay, inflated from a ViewStub; touching it advances one page and animates a
 * progress bar and percentage label. Reaching the last page sends a trial-mining API call, and its
 * button opens MainActivity.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_quiz.*
import kotlinx.android.synthetic.main.fragment_mining_test.*
import kotlinx.android.synthetic.main.fragment_quiz_mining.*
import kotlinx.android.synthetic.main.fragment_quiz_mining_guide.*
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.animations.HorizontalBiasAnimation
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.dialog.BaseDialogFragment
import org.jetbrains.anko.startActivity

/**
 * Holds the single hint dialog reference and the pager adapter; the pages call back into it
 * through showHintDialog and showCorrectLayout.
 */
class QuizActivity : BaseActivity() {
    /**
     * Only one hint dialog is tracked: showHintDialog dismisses the previous one before replacing
     * it, and the close button wired by dialogListener dismisses whatever is stored here.
     */
    private var hintDialog: BaseDialogFragment? = null


    /**
     * Built lazily, and the adapter's fragment list is lazy too, so the first read of
     * pagerAdapter.fragments creates all seven pages at once.
     */
    private val pagerAdapter: QuizPagerAdapter by lazy { QuizPagerAdapter(supportFragmentManager, this) }

    /**
     * Back first closes an open correct overlay, which also advances the page because goNextPage
     * is true. On page 0 it falls through to the default behavior, which closes the activity. On
     * any other page it goes through handleBack.
     */
    override fun onBackPressed() {
        if (isCorrectLayoutShown()) {
            showCorrectLayout(false, true)
            return
        }

        val position = viewPager.currentItem
        if (position == 0) {
            super.onBackPressed()
        } else {
            handleBack()
        }
    }

    /**
     * Serves a fixed list of fragment instances, so getItem returns the same object every time and
     * the activity can keep callbacks and state on each page by index.
     */
    class QuizPagerAdapter(fragmentManager: FragmentManager, quizActivity: QuizActivity) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Takes the activity as an argument because MiningTestFragment needs a direct reference to
         * call showCorrectLayout when its timer ends.
         */
        val fragments: List<Fragment> by lazy { quizActivity.buildFragments(quizActivity) }
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun getCount(): Int = fragments.size
    }

    private val pageListener: ViewPager.OnPageChangeListener by lazy {
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            /**
             * Updates the toolbar, hint and progress views, then reacts to specific indices.
             * Entering page 6 reports completion to the server, and returning to page 0 animates
             * the progress back. Page 4 starts the camera only if the fragment there is a
             * CameraFragment that is still attached.
             */
            override fun onPageSelected(position: Int) {
                updateForPage(position)
                when(position) {
                    6 -> onQuizCompleted()
                    0 -> animateProgress(correctLayoutAfterAnimation = false)
                    4 -> {
                        val fragment = pagerAdapter.fragments[position]
                        if (fragment is Fragment.CameraFragment && !fragment.isDetached)
                            fragment.init()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The layout must be set first, because setupPager and bindListeners both reach views through
     * the synthetic view properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Page fragments are always built fresh by buildFragments and wired by bindListeners,
        // so the fragment manager is not handed saved fragments to restore.
        super.onCreate(null)
        setContentView(R.layout.activity_quiz)
        hideSystemUI()
        setupPager()
        bindListeners()
    }

    /**
     * Re-applies hideSystemUI whenever the window regains focus, so the setting returns after a
     * dialog or another window has held focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Reads the three enable flags of the fragment at position. The progress views use GONE rather
     * than INVISIBLE, so they give up their layout space when hidden.
     */
    private fun updateForPage(position: Int) {
        layout_toolbar.visibility = if (pagerAdapter.fragments[position].enableActionBar) View.VISIBLE else View.INVISIBLE
        textView_hint.visibility = if (pagerAdapter.fragments[position].enableHint) View.VISIBLE else View.INVISIBLE
        val progressVisible = pagerAdapter.fragments[position].enableProgressBar
        arrayOf<View>(textView_progress_percentage, progressBar, textView_quiz_percentage_label).forEach { it.visibility = if (progressVisible) View.VISIBLE else View.GONE }
    }

    /**
     * Handles a return from the settings screen opened by the permission dialog. When the current
     * page 4 holds a CameraFragment, a granted camera permission dismisses the dialog. A
     * permission that is still missing shows the dialog again if it isn't already up.
     */
    override fun onResume() {
        super.onResume()
        if (viewPager.currentItem == 4) {
            val fragment = pagerAdapter.fragments[4]
            if (fragment is Fragment.CameraFragment) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (fragment.permissionRequireDialog.isShow) {
                        fragment.permissionRequireDialog.dismiss()
                    }
                } else {
                    if (!fragment.permissionRequireDialog.isShow) {
                        fragment.permissionRequireDialog.showSafely(fragment.context ?: this)
                    }

                }
            }
        }
    }

    /**
     * The overlay exists only after its ViewStub has been inflated, so a null lookup means it was
     * never shown.
     */
    private fun isCorrectLayoutShown(): Boolean {
        val layoutCorrect = findViewById<View>(R.id.layout_correct)
        return layoutCorrect != null && layoutCorrect.visibility == View.VISIBLE
    }

    /**
     * Ignores back while the current page is detached or a question is pending. An open overlay is
     * closed, which advances the page. Otherwise the flow restarts from page 0, and every attached
     * fragment is invalidated so the questions drop earlier answers.
     */
    private fun handleBack() {
        val fragment = pagerAdapter.fragments[viewPager.currentItem]
        if (fragment.isDetached || fragment is Fragment.QuizFragment && fragment.isPending) return

        if (isCorrectLayoutShown()) {
            showCorrectLayout(false, true)
            return
        }

        if (pagerAdapter.count > 0) {
            viewPager.currentItem = 0
            pagerAdapter.fragments.filter { !it.isDetached }.forEach { it.invalidate() }
        } else {
            finish()
        }
    }

    /**
     * Setting offscreenPageLimit to the page count keeps every page's fragment and view alive
     * while off screen, which the index-based callbacks and invalidate rely on. ViewPager fires no
     * onPageSelected for the first page, so updateForPage is called once by hand.
     */
    private fun setupPager() {
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(pageListener)
        viewPager.offscreenPageLimit = pagerAdapter.count
        updateForPage(viewPager.currentItem)
        textView_progress_percentage.background = getDrawableCompat(R.drawable.ic_quiz_progress_percentage_background)
    }

    /**
     * Each page gets its callbacks here, because buildFragments created them without any. Page 2's
     * correct answer opens the overlay, while page 3's moves straight to the next page. Page 4's
     * button also opens the overlay, pages 4 and 5 go back through handleBack, and page 6 leaves
     * for MainActivity and finishes.
     */
    private fun bindListeners() {
        imageView_back.setOnClickListener { handleBack() }
        pagerAdapter.fragments[0].doNext = { viewPager.currentItem = viewPager.currentItem + 1 }
        pagerAdapter.fragments[1].doNext = { viewPager.currentItem = viewPager.currentItem + 1 }
        pagerAdapter.fragments[2].doNext = { showCorrectLayout(true, true) }
        pagerAdapter.fragments[3].doNext = { viewPager.currentItem = viewPager.currentItem + 1 }
        pagerAdapter.fragments[4].doNext = { showCorrectLayout(true) }
        pagerAdapter.fragments[4].doPrevious = { handleBack() }
        pagerAdapter.fragments[5].doPrevious = { handleBack() }
        pagerAdapter.fragments[6].doNext = {
            startActivity<MainActivity>()
            finish()
        }
        textView_hint.setOnClickListener {
            showHintDialog(BaseDialogFragment.newInstance(R.layout.dialog_quiz_hint, true))
        }
        textView_progress_percentage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Attaches the shared callback to the new dialog, so its close button can dismiss it through
     * hintDialog.
     */
    fun showHintDialog(dialog: BaseDialogFragment) {
        hintDialog?.dismiss()
        hintDialog = dialog
        dialog.showSafely(this)
        dialog.callBack = dialogListener
    }

    /**
     * Base for every page. The enable flags tell the activity which chrome to show, and the
     * activity sets doPrevious and doNext to drive navigation, so a page never moves the pager
     * itself.
     */
    open class Fragment : androidx.fragment.app.Fragment() {
        open val enableActionBar: Boolean = false
        open val enableHint: Boolean = false
        /**
         * Does nothing beyond the detached check. Its early return ends only this body, so an
         * override needs its own guards.
         */
        open fun invalidate() {
            if (isDetached) return
        }

        /**
         * Defaults to true, but every page built here overrides it with false.
         */
        open val enableProgressBar: Boolean = true

        var doPrevious: (() -> Unit)? = null
        var doNext: (() -> Unit)? = null

        /**
         * Shows a live camera preview and moves a logo up and down with the phone's tilt, read
         * from the rotation-vector sensor. The test passes only if the button is tapped while the
         * logo is visible. Everything starts through init, which checks the camera permission
         * first.
         */
        class CameraFragment : Fragment(), SensorEventListener, SurfaceHolder.Callback {
            override val enableActionBar: Boolean = false
            override val enableProgressBar: Boolean = false
            /**
             * Deferred because requireView throws until the view exists; the holder is first read
             * in setupViews, which runs from init.
             */
            private val surfaceHolderLazy = lazy {
                requireView().findViewById<SurfaceView>(R.id.camera_surface_view).holder
            }
            /**
             * Set only after startPreview succeeds; once true, it turns every later openCamera
             * call into a no-op.
             */
            private var previewStarted = false

            /**
             * Falls back to the application context when the fragment has no context yet.
             */
            private val sensorManagerLazy = lazy {
                (context ?: FlierApplication.instance.applicationContext).getSystemService(Context.SENSOR_SERVICE) as SensorManager
            }

            /**
             * Holds the default rotation-vector sensor, which getDefaultSensor returns as null on
             * devices without one. onSensorChanged matches incoming events against this value.
             */
            private val accelerometerLazy = lazy {
                sensorManagerLazy.value.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            }

            /**
             * Not cancelable, so the user leaves it only through its own controls. It uses
             * permissionListenerLazy, whose onDismiss calls init again.
             */
            val permissionRequireDialog: BaseDialogFragment by lazy {
                BaseDialogFragment.newInstance(R.layout.dialog_quiz_require_permission, true).apply {
                    isCancelable = false
                    callBack = permissionListenerLazy
                }
            }


            /**
             * onCreate makes the dialog's settings button open this app's details page in the
             * system settings. onDismiss reruns init to check the permission again.
             */
            private val permissionListenerLazy: BaseDialogFragment.Listener by lazy {
                object : BaseDialogFragment.Listener {
                    override fun onCreate(view: View) {
                        view?.findViewById<TextView>(R.id.textView_setting)?.setOnClickListener {
                            val intent = Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", FlierApplication.instance.packageName, null)
                            )
                            startActivity(intent)
                        }
                    }

                    override fun onDismiss() {
                        init()
                    }

                    override fun onCancel() {}
                }
            }

            /**
             * The camera handle that openCamera fills in and surfaceDestroyed stops and releases.
             */
            private var camera: android.hardware.Camera? = null

            companion object {
                /**
                 * Stores the callbacks on the new instance before it is attached.
                 */
                fun newInstance(doPrevious: (() -> Unit)? = null, doNext: (() -> Unit)? = null) = CameraFragment().apply {
                    this.doPrevious = doPrevious
                    this.doNext = doNext
                }
            }

            /**
             * Returns early if detached and acts only when hosted by a BaseActivity. On grant, it
             * opens the camera and sets up the sensor, surface and buttons. On denial, it shows
             * the permission dialog unless the activity is finishing.
             */
            fun init() {
                if (isDetached) return
                val activity = activity
                if (activity is BaseActivity) {
                    activity.checkPermissions(listOf(Manifest.permission.CAMERA), {
                        // restartCamera runs before setupViews, which calls openCamera again. Once
                        // the first call has succeeded, the previewStarted guard makes the second
                        // one a no-op.
                        restartCamera()
                        setupViews()
                    }, {
                        if (!activity.isFinishing) {
                            permissionRequireDialog.showSafely(context ?: activity)
                        }
                    })
                }

            }


            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                    inflater.inflate(R.layout.fragment_quiz_mining, container, false)

            /**
             * Only events from the stored sensor are used. A rotation vector can carry a fifth
             * value, the heading accuracy, after the four quaternion components, so only the first
             * four are passed on for the matrix conversion.
             */
            override fun onSensorChanged(event: SensorEvent?) {
                if (event!!.sensor == accelerometerLazy.value) {
                    if (event.values.size > 4) {
                        val truncatedRotationVector = FloatArray(4)
                        System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4)
                        updateLogoPosition(truncatedRotationVector)
                    } else {
                        updateLogoPosition(event.values)
                    }
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                Log.d("devuser", sensor.toString())
                Log.d("devuser", accuracy.toString())
            }

            /**
             * Registers the sensor first, then adds the surface callbacks before opening the
             * camera, so later surface changes reach this fragment.
             */
            private fun setupViews() {

                registerSensor()
                with(surfaceHolderLazy.value) {
                    addCallback(this@CameraFragment)
                    // Setting the surface type has no effect on newer Android versions, where the
                    // type is set automatically.
                    setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
                }
                openCamera()

                imageView_back_in_mining.setOnClickListener { doPrevious?.invoke() }
                textView_camera_hint.setOnClickListener {
                    if (activity is QuizActivity)
                        (activity as QuizActivity).showHintDialog(BaseDialogFragment.newInstance(R.layout.dialog_quiz_hint, true))
                }
                // A tap counts only while the logo is shown, meaning the tilt lies inside the
                // window that updateLogoPosition checks. A hit removes the listener so doNext runs
                // once; a miss shows the retry box for 2000 ms.
                tutorial_mining_btn.setOnClickListener {
                    if (iv_zerogo_logo.visibility == View.VISIBLE) {
                        tutorial_mining_btn.setOnClickListener(null)
                        doNext?.invoke()
                    } else {
                        textView_retry_box.visibility = View.VISIBLE
                        try {
                            Handler().postDelayed({
                                textView_retry_box.visibility = View.GONE
                            }, 2000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            }

            private fun restartCamera() {
                openCamera()
            }


            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
            }

            /**
             * The period is in microseconds, so 500 * 1000 asks for about one event every 0.5 s.
             * Any exception here is reported only as a long toast.
             */
            private fun registerSensor() {
                try {
                    sensorManagerLazy.value.registerListener(this, accelerometerLazy.value,
                            500 * 1000)
                } catch (e: Exception) {
                    ToastUtils.showToast(activity!!, "Hardware compatibility issue", Toast.LENGTH_LONG)
                }
            }

            /**
             * Camera.open() opens the first back-facing camera or returns null, which the let
             * skips. Continuous-picture focus is set only if supported. The preview is bound to
             * the surface holder, rotated 90 degrees and started. An exception is only printed,
             * and previewStarted then stays false.
             */
            private fun openCamera() {
                if (this.previewStarted) return
                camera = android.hardware.Camera.open()
                camera?.let {

                    try {
                        val parameters = it.parameters
                        if (parameters.supportedFocusModes
                                        .contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        ) {
                            parameters.focusMode = android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                        }
                        it.parameters = parameters
                        it.setPreviewDisplay(surfaceHolderLazy.value)
                        try {
                            it.stopPreview()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        it.setDisplayOrientation(90)
                        it.startPreview()
                        previewStarted = true

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


            /**
             * Turns the rotation vector into a matrix and remaps device X to world X and device Y
             * to world Z, which suits a phone held upright with the camera facing forward. It then
             * reads the pitch from getOrientation. Multiplying by -57 flips the sign and scales
             * the radians: -0.1 rad gives a pitch of 5.7, a top margin of half the layout height
             * plus about 114 px, and a visible logo, since 5.7 lies between -18 and 9.
             */
            private fun updateLogoPosition(rotationVector: FloatArray) {
                val rotationMatrix = FloatArray(9)
                SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector)

                val worldAxisForDeviceAxisX: Int
                val worldAxisForDeviceAxisY: Int

                worldAxisForDeviceAxisX = SensorManager.AXIS_X
                worldAxisForDeviceAxisY = SensorManager.AXIS_Z

                val adjustedRotationMatrix = FloatArray(9)
                SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisForDeviceAxisX,
                        worldAxisForDeviceAxisY, adjustedRotationMatrix)

                val orientation = FloatArray(3)
                SensorManager.getOrientation(adjustedRotationMatrix, orientation)

                val pitch = orientation[1] * -57

                // activity!! throws if a sensor event arrives after the fragment has left its
                // activity.
                activity!!.runOnUiThread {
                    val params = iv_zerogo_logo.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = miningLayout.height / 2 + (20 * pitch).toInt()
                    iv_zerogo_logo.layoutParams = params
                    if (pitch < 9 && pitch > -18)
                        iv_zerogo_logo.visibility = View.VISIBLE
                    else iv_zerogo_logo.visibility = View.GONE
                }


            }

            /**
             * Reading sensorManagerLazy.value here creates the manager if it was never used
             * before.
             */
            override fun onDestroy() {
                super.onDestroy()
                sensorManagerLazy.value.unregisterListener(this)
            }

            override fun surfaceCreated(holder: SurfaceHolder) {}

            /**
             * Restarts the preview with the same 90-degree rotation after a surface change; if no
             * camera was opened, nothing happens.
             */
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                if (holder?.surface == null) return
                camera?.let {
                    try {
                        it.stopPreview()
                        it.setDisplayOrientation(90)
                        it.startPreview()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            /**
             * Stops the preview, clears any preview callback and releases the camera when the
             * surface goes away; exceptions are only printed.
             */
            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                camera?.let {
                    try {
                        it.stopPreview()
                        it.setPreviewCallback(null)
                        it.release()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Page 0; its only controls are the start button and the hint link.
         */
        class IntroFragment : Fragment() {
            override val enableActionBar: Boolean = false
            override val enableProgressBar: Boolean = false
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                    inflater.inflate(R.layout.fragment_quiz_intro, container, false)

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                // doNext here is the activity's move to page 1.
                view.findViewById<Button>(R.id.button_start).setOnClickListener {
                    doNext?.invoke()
                }
                view.findViewById<TextView>(R.id.textView_hint).setOnClickListener {
                    (activity as? QuizActivity)?.showHintDialog(BaseDialogFragment.newInstance(R.layout.dialog_quiz_hint, true))
                }
            }

            companion object {
                fun newInstance(doPrevious: (() -> Unit)? = null, doNext: (() -> Unit)? = null) = IntroFragment().apply {
                    this.doPrevious = doPrevious
                    this.doNext = doNext
                }
            }
        }


        /**
         * Page 1; it shows the toolbar, and its next button moves the pager on.
         */
        class GuideFragment : Fragment() {
            override val enableActionBar: Boolean = true
            override val enableProgressBar: Boolean = false
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                    inflater.inflate(R.layout.fragment_quiz_guide, container, false)

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                view.findViewById<Button>(R.id.button_next).setOnClickListener { doNext?.invoke() }
            }

            companion object {
                fun newInstance(doPrevious: (() -> Unit)? = null, doNext: (() -> Unit)? = null) = GuideFragment().apply {
                    this.doPrevious = doPrevious
                    this.doNext = doNext
                }
            }
        }

        /**
         * Page 4; it is the only page that enables the toolbar hint, and its camera-test button
         * opens the correct overlay through the activity's doNext.
         */
        class MiningGuideFragment : Fragment() {
            override val enableActionBar: Boolean = true
            override val enableProgressBar: Boolean = false
            override val enableHint: Boolean = true
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                    inflater.inflate(R.layout.fragment_quiz_mining_guide, container, false)

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                // Colors and bolds the quoted keyword inside the guide text, using the view's
                // current text as the source.
                TextViewHelper.setColorAndBoldPartial(quiz_mining_guide, quiz_mining_guide.text.toString(),
                        "‘채굴’", Color.parseColor("#26B67A"))
                view.findViewById<Button>(R.id.button_camera_test).setOnClickListener {
                    doNext?.invoke()
                }
            }

            companion object {
                fun newInstance(doPrevious: (() -> Unit)? = null, doNext: (() -> Unit)? = null) = MiningGuideFragment().apply {
                    this.doPrevious = doPrevious
                    this.doNext = doNext
                }
            }
        }

        /**
         * Page 5. When it becomes the current page, it runs a six-second countdown in
         * start_mining. When the countdown ends, it opens the correct overlay through the stored
         * activity reference rather than through doNext.
         */
        class MiningTestFragment : Fragment() {
            override val enableActionBar: Boolean = false
            override val enableProgressBar: Boolean = false
            private var mTimer: CountDownTimer? = null
            private var quizActivity: QuizActivity? = null
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                    inflater.inflate(R.layout.fragment_mining_test, container, false)

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                view.findViewById<View>(R.id.imageView_back_in_mining_test).setOnClickListener {
                    doPrevious?.invoke()
                }
                view.findViewById<View>(R.id.textView_mining_test_hint).setOnClickListener {
                    (activity as? QuizActivity)?.showHintDialog(BaseDialogFragment.newInstance(R.layout.dialog_quiz_hint, true))
                }


            }

            /**
             * FragmentPagerAdapter calls this with true when the page becomes current, so each
             * visit restarts the countdown from 6.
             */
            override fun setUserVisibleHint(isVisibleToUser: Boolean) {
                super.setUserVisibleHint(isVisibleToUser)
                if (isVisibleToUser)
                    startTimer(6)
                else mTimer?.cancel()
            }

            /**
             * Splits millis into whole minutes and leftover seconds, and every branch formats them
             * as two-digit mm:ss. For example, 65000 gives 01:05 and 6000 gives 00:06.
             */
            private fun formatTime(millis: Long) =
                    run {
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                        if (String.format("%02d", minutes).toInt() > 0) {
                            String.format(
                                    "%02d:%02d",
                                    minutes,
                                    seconds
                            )
                        } else {
                            if (String.format("%02d", seconds).toInt() >= 10)
                                String.format(
                                        "%02d:%02d",
                                        minutes,
                                        seconds
                                )
                            else {
                                try {

                                    String.format(
                                            "%02d:%02d",
                                            minutes,
                                            seconds
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    String.format("%02d:%02d", minutes, seconds)
                                }
                            }
                        }
                    }


            /**
             * Shows the full time first, then cancels any running timer so repeat visits don't
             * stack, and ticks every 1000 ms. A tick with 5999 ms left truncates to 5 seconds and
             * shows 00:05.
             */
            private fun startTimer(second: Int) {
                val timeLeftInMilliSeconds: Long = second.toLong() * 1000

                start_mining.text = formatTime(timeLeftInMilliSeconds)
                mTimer?.cancel()
                mTimer = object : CountDownTimer(timeLeftInMilliSeconds, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val formatted = formatTime(millisUntilFinished)
                        start_mining.text = formatted
                    }

                    // Uses the quizActivity passed to newInstance; if it is null, the countdown
                    // ends with no effect.
                    override fun onFinish() {
                        mTimer?.cancel()
                        quizActivity?.showCorrectLayout(true)
                    }
                }.start()
            }

            companion object {
                fun newInstance(doPrevious: (() -> Unit)? = null, doNext: (() -> Unit)? = null, quizActivity: QuizActivity) = MiningTestFragment().apply {
                    this.quizActivity = quizActivity
                    this.doPrevious = doPrevious
                    this.doNext = doNext
                }
            }
        }


        /**
         * Page 6; its button leads to MainActivity through doNext, which also finishes the quiz.
         */
        class FinalFragment : Fragment() {
            override val enableActionBar: Boolean = false
            override val enableProgressBar: Boolean = false
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                    inflater.inflate(R.layout.fragment_quiz_final, container, false)

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                view.findViewById<Button>(R.id.button_main).setOnClickListener {
                    doNext?.invoke()
                }
            }

            companion object {
                fun newInstance(doPrevious: (() -> Unit)? = null, doNext: (() -> Unit)? = null) = FinalFragment().apply {
                    this.doPrevious = doPrevious
                    this.doNext = doNext
                }
            }
        }

        /**
         * Pages 2 and 3. It shows one question and its answers in a RecyclerView. Tapping an
         * answer locks that row and colors it correct or wrong, and only a correct pick calls
         * doNext. isPending, which a correct pick leaves true, blocks further taps and makes
         * handleBack ignore back.
         */
        class QuizFragment : Fragment() {
            /**
             * Needs quiz to be set, either by newInstance or by the restore in onCreate; with quiz
             * still null, building it throws.
             */
            private val answerAdapterLazy: AnswerAdapter by lazy {
                AnswerAdapter(quiz!!)
            }
            private lateinit var rootView: View
            private val recyclerViewLazy: RecyclerView by lazy {
                rootView.findViewById<RecyclerView>(R.id.recyclerView)
            }
            override val enableActionBar: Boolean = true
            override val enableProgressBar: Boolean = false
            private val layoutManagerLazy: LinearLayoutManager by lazy { LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) }
            private var quiz: Quiz? = null

            var isPending = false
            /**
             * A quiz set by newInstance takes priority; the saved one is used only when the
             * fragment was recreated without it.
             */
            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                if (quiz == null)
                    quiz = savedInstanceState?.getSerializable("quiz") as? Quiz

            }

            /**
             * Quiz is Serializable, which lets the whole question and its answers go into the
             * Bundle under the quiz key.
             */
            override fun onSaveInstanceState(outState: Bundle) {
                super.onSaveInstanceState(outState)
                outState.putSerializable("quiz", quiz)
            }

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                bindQuestion(view)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
                rootView = inflater.inflate(R.layout.fragment_quiz_qna, container, false)
                return rootView
            }

            /**
             * Binds the question text and attaches the adapter and layout manager with a fall-down
             * layout animation. It then forces a full rebind and schedules the animation, so the
             * answers animate in.
             */
            private fun bindQuestion(view: View) {
                view.findViewById<TextView>(R.id.textView_question).apply { text = quiz?.question?.name }
                recyclerViewLazy.apply {
                    adapter = answerAdapterLazy
                    layoutManager = layoutManagerLazy
                    layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fall_down)
                }
                recyclerViewLazy.adapter?.notifyDataSetChanged()
                recyclerViewLazy.scheduleLayoutAnimation()
            }

            /**
             * super.invalidate returns only from itself, so the isInitialized check is what stops
             * this body from running before onCreateView. Detaching and reattaching the adapter
             * and layout manager makes the list build fresh holders. Only a holder's init sets the
             * NORMAL state and the click listener, so this is how earlier picks are cleared when
             * the flow restarts.
             */
            override fun invalidate() {
                super.invalidate()
                if (!::rootView.isInitialized)
                    return
                isPending = false
                recyclerViewLazy.adapter = null
                recyclerViewLazy.layoutManager = null
                recyclerViewLazy.adapter = answerAdapterLazy
                recyclerViewLazy.layoutManager = layoutManagerLazy
                answerAdapterLazy.notifyDataSetChanged()

            }

            private enum class AnswerState { NORMAL, SELECTED, CORRECT, WRONG }

            /**
             * Declared inner, so its holders read and write the fragment's isPending and call its
             * doNext. onBindViewHolder sets only the text, so a row keeps the color and listener
             * it got when its holder was created.
             */
            private inner class AnswerAdapter(val data: Quiz) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount(): Int = data.answers.size

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    if (holder is AnswerViewHolder) {
                        val answer = data.answers[position]
                        holder.textView.text = answer.name
                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.row_quiz_answer_item, parent, false)
                    return AnswerViewHolder(view)
                }

                inner class AnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
                    private val contextLazy: Context by lazy {
                        view.context
                    }
                    val rootView: CardView = view as CardView
                    val imageViewIcon: ImageView = view.findViewById(R.id.imageView_icon)
                    val textView: TextView = view.findViewById(R.id.textView)

                    /**
                     * Each holder starts in NORMAL and gets a one-shot click listener, which the
                     * first accepted tap removes, right or wrong.
                     */
                    init {
                        setState(AnswerState.NORMAL)
                        rootView.setOnClickListener {
                            if (isPending) return@setOnClickListener
                            isPending = true
                            rootView.setOnClickListener(null)
                            // A correct answer leaves isPending true and hands off to doNext. A
                            // wrong one clears isPending so other rows stay tappable, but this
                            // row's listener is already gone.
                            if (data.answers[adapterPosition].isCorrect) {
                                setState(AnswerState.CORRECT)
                                doNext?.invoke()
                            } else {
                                isPending = false
                                setState(AnswerState.WRONG)
                            }
                        }
                    }

                    /**
                     * Sets the card background, icon and text color for the given state. Only
                     * CORRECT makes the text bold, and NORMAL both hides the icon and clears its
                     * drawable.
                     */
                    fun setState(state: AnswerState = AnswerState.NORMAL) {
                        when (state) {
                            AnswerState.SELECTED -> {
                                rootView.setCardBackgroundColor(Color.parseColor("#061C3D"))
                                imageViewIcon.visibility = View.VISIBLE
                                imageViewIcon.setImageDrawable(AppUtils.getDrawableCompat(contextLazy, R.drawable.ic_quiz_selected_icon))
                                textView.setTextColor(Color.parseColor("#FFFFFF"))
                                textView.setTypeface(textView.typeface, Typeface.NORMAL)
                            }
                            AnswerState.NORMAL -> {
                                rootView.setCardBackgroundColor(Color.parseColor("#FFFFFF"))
                                imageViewIcon.visibility = View.GONE
                                imageViewIcon.setImageDrawable(null)
                                textView.setTextColor(Color.parseColor("#333333"))
                                textView.setTypeface(textView.typeface, Typeface.NORMAL)
                            }
                            AnswerState.CORRECT -> {
                                rootView.setCardBackgroundColor(Color.parseColor("#26B67A"))
                                imageViewIcon.visibility = View.VISIBLE
                                imageViewIcon.setImageDrawable(AppUtils.getDrawableCompat(contextLazy, R.drawable.ic_quiz_correct_icon))
                                textView.setTextColor(Color.parseColor("#FBFBFB"))
                                textView.setTypeface(textView.typeface, Typeface.BOLD)
                            }
                            AnswerState.WRONG -> {
                                rootView.setCardBackgroundColor(Color.parseColor("#FF2F2F"))
                                imageViewIcon.visibility = View.VISIBLE
                                imageViewIcon.setImageDrawable(AppUtils.getDrawableCompat(contextLazy, R.drawable.ic_quiz_wrong_icon))
                                textView.setTextColor(Color.parseColor("#FFFFFF"))
                                textView.setTypeface(textView.typeface, Typeface.NORMAL)
                            }
                        }
                    }
                }
            }

            companion object {
                fun newInstance(quiz: Quiz, doPrevious: (() -> Unit)? = null, doNext: (() -> Unit)? = null) = QuizFragment().apply {
                    this.quiz = quiz
                    this.doPrevious = doPrevious
                    this.doNext = doNext
                }
            }
        }


    }

    /**
     * Sends the trial-mining request on the io scheduler and handles the result on the main
     * thread, composed with bindToLifecycle. Success shows a bonus toast and errors are only
     * printed. The returned Disposable is not kept, which the lint suppression allows.
     */
    @SuppressLint("CheckResult")
    fun onQuizCompleted() {
        ApiManager.apiService.trialMining()
                .compose(bindToLifecycle<Any>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    showToast("Quiz를 모두 풀어서 보너스 골드를 획득했어요~!", Toast.LENGTH_LONG, ToastUtils.Type.INFO)
                }, { it.printStackTrace() })
    }

    /**
     * Shared by all hint dialogs; its close button dismisses the dialog currently stored in
     * hintDialog.
     */
    private val dialogListener: BaseDialogFragment.Listener by lazy {
        object : BaseDialogFragment.Listener {
            override fun onCreate(view: View) {
                view?.findViewById<View>(R.id.imageView_close)?.setOnClickListener { hintDialog?.dismiss() }
            }

            override fun onCancel() {}

            override fun onDismiss() {}
        }
    }

    /**
     * Hiding with goNextPage first advances the pager when on pages 2 to 5, so the rebind below
     * reads the new page index. The first visible call inflates the overlay from its ViewStub, and
     * a hide before that does nothing. Later calls rebind the inflated view and toggle its
     * visibility.
     */
    fun showCorrectLayout(visible: Boolean, goNextPage: Boolean = true) {
        if (!visible && goNextPage) {
            if (viewPager.currentItem in 2..5) {
                viewPager.currentItem += 1
            }
        }
        val layOutCorrect = findViewById<View>(R.id.layout_correct)

        // Picks the message, image and sub-message by page. Pages 2, 4 and 5 each have their own
        // text and image; any other page gets the fallback text and the first image.
        val bindCorrectLayout: (View) -> Unit = { view ->
            val currentItem = viewPager.currentItem
            view.findViewById<TextView>(R.id.textView_message).apply {
                text = when (currentItem) {
                    2 -> "20골드 보너스 드릴게요!"
                    4 -> "30골드 추가 보너스!"
                    5 -> "50골드 성공 보너스!"
                    else -> "보너스 골드 획득!"
                }
            }
            view.findViewById<ImageView>(R.id.imageView).setImageResource(when (currentItem) {
                2 -> R.drawable.quiz_correct_good
                4 -> R.drawable.quiz_correct_great
                5 -> R.drawable.quiz_correct_perfect
                else -> R.drawable.quiz_correct_good
            })
            view.findViewById<TextView>(R.id.textView_sub_message).apply {
                text = when (currentItem) {
                    2, 4 -> "다음으로 가려면 터치"
                    5 -> "이제 끝났어요! 터치"
                    else -> "다음 문제 풀려면 터치"
                }
            }
        }


        // A ViewStub can be inflated only once, so inflation happens only here, when no
        // layout_correct exists yet.
        if (layOutCorrect == null) {
            if (visible) {
                findViewById<ViewStub>(R.id.viewStub_correct).inflate()
                        .apply {
                            bindCorrectLayout(this)
                            // The listener is attached once, at inflation, and inflation only
                            // happens with visible true.
                            setOnClickListener(correctClickListener(bindCorrectLayout, this@QuizActivity, visible))
                            visibility = View.VISIBLE
                        }
            }
        } else {
            bindCorrectLayout(layOutCorrect)
            layOutCorrect.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    // Touching the correct-answer layout hides it, moves to the next page and animates the progress for that page.
    private fun correctClickListener(bindCorrectLayout: (View) -> Unit, quizActivity: QuizActivity, visible: Boolean): View.OnClickListener? {
        // Because the captured visible is true, every touch calls showCorrectLayout(false), which
        // hides the overlay and advances the page. The progress animation then targets the new
        // page.
        return View.OnClickListener {
            bindCorrectLayout(it)
            quizActivity.showCorrectLayout(!visible)
            quizActivity.animateProgress(correctLayoutAfterAnimation = false)
        }
    }


    /**
     * Maps the current page to a progress fraction: 0, 0.3, 0.6 and 0.7 for pages 0 to 3, then 1
     * for pages 4 to 6. It animates the bar, the label's position and the label's number over 1000
     * ms, and any other index returns with no change. Example with max 100 on page 3:
     * targetProgress is 70, the horizontal bias 0.7 and goldValue 70.
     */
    fun animateProgress(onEnd: (() -> Unit)? = null, correctLayoutAfterAnimation: Boolean) {
        val currentPosition = viewPager.currentItem
        val percentage = when (currentPosition) {
            0 -> 0F
            1 -> 0.3F
            2 -> 0.6F
            3 -> 0.7F
            4, 5, 6 -> 1F
            else -> return
        }
        val progressView = findViewById<ProgressBar>(R.id.progressBar)
        val targetProgress = (progressView.max * percentage).toInt()
        val animationInt = ObjectAnimator.ofInt(progressView, "progress", progressView.progress, targetProgress).apply {
            duration = 1000
            interpolator = LinearInterpolator()
        }

        // Works out to targetProgress / max, the fraction used as the label's horizontal bias
        // along the bar; the snap branch below writes the same value into the label's
        // ConstraintLayout params.
        val distanceProgress = (targetProgress.toDouble() / (progressView.max * .01)).toFloat() * 0.01f

        val animation = HorizontalBiasAnimation(textView_progress_percentage, distanceProgress).apply {
            duration = 1000
            interpolator = LinearInterpolator()
        }

        val goldValue = (percentage * 100).toInt()

        // Stores the shown value in the label's tag, where the next call starts counting. It then
        // opens the overlay if requested and the page hasn't changed meanwhile, and runs onEnd
        // last.
        val onAnimationFinish = {
            textView_progress_percentage.tag = goldValue
            if (correctLayoutAfterAnimation) {
                if (viewPager.currentItem == currentPosition) showCorrectLayout(true)
            }
            onEnd?.invoke()
        }

        // Counts up from the value held in the label's tag; the tag must convert to an integer, or
        // toInt throws.
        val textAnimator = ValueAnimator.ofInt(textView_progress_percentage.tag.toString().toInt(), goldValue).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            addUpdateListener { textView_progress_percentage.text = it.animatedValue.toString() }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    onAnimationFinish()
                }

                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
            })
        }

        // Animates only when the progress grows. Going back or staying put, as on a return to page
        // 0, sets the bar, text and bias directly and runs the finish step at once.
        if (progressView.progress < targetProgress) {
            animationInt.start()
            textView_progress_percentage.startAnimation(animation)
            textAnimator.start()
        } else {
            progressView.progress = targetProgress
            textView_progress_percentage.text = goldValue.toString()
            val params = textView_progress_percentage.layoutParams as ConstraintLayout.LayoutParams
            params.horizontalBias = distanceProgress
            textView_progress_percentage.layoutParams = params
            onAnimationFinish()


        }
    }

    /**
     * Serializable so a QuizFragment can keep it in its saved instance state; each Answer2 carries
     * its own isCorrect flag.
     */
    class Quiz(val question: Question, val answers: ArrayList<Answer2>) : Serializable {
        class Question(val name: String = "Question") : Serializable
        class Answer2(val name: String = "Answer", val isCorrect: Boolean = false) : Serializable
    }

    /**
     * The order here fixes every index used elsewhere: 0 intro, 1 guide, 2 and 3 questions, 4
     * mining guide, 5 mining test, 6 final. Each question has four answers, exactly one of them
     * marked correct. Only the mining test receives the activity reference.
     */
    private fun buildFragments(quizActivity: QuizActivity): List<Fragment> = mutableListOf(
            Fragment.IntroFragment.newInstance(),
            Fragment.GuideFragment.newInstance(),
            Fragment.QuizFragment.newInstance(Quiz(
                    Quiz.Question("국어, 수학 모두 20점대의 저조한 성적인 민성씨. 현재 1시간 동안 학습하고 있지만 공부 집중력 향상을 위해 시간 인식이 필요한 상황. 이런 민성씨에게 더 많은 시간에 대한 시간 인식력 강화 방법을 추천한다면?"),
                    arrayListOf(Quiz.Answer2("가끔은 오래 걸리는 프로젝트의 도전을 권한다"),
                            Quiz.Answer2("가끔은 시간의 개념없는 큰 도전을 권한다",true),
                            Quiz.Answer2("가끔은 수입을 소비하지 않고 저축을 권한다"),
                            Quiz.Answer2("가끔은 쉬는 날 스스로 성과 평가하며 쉬는 것을 권한다")))),
            Fragment.QuizFragment.newInstance(Quiz(
                    Quiz.Question("‘오후 3시 가량’이 되면 감기가 더 심해지는 것 같다는 소동이, 시간은 오후 2시를 함께 알리는 건 어떨까요?"),
                    arrayListOf(Quiz.Answer2("실제 시간보다 더 빨리 알리는 시간 윤색",true),
                            Quiz.Answer2("실제 시간보다 안 알리는 시간 삭제"),
                            Quiz.Answer2("실제 시간보다 다르게 오차 시간 증가"),
                            Quiz.Answer2("실제 시간보다 전혀 관련 없는 시간 조작")))),
            Fragment.MiningGuideFragment.newInstance(),
            Fragment.MiningTestFragment.newInstance( quizActivity = quizActivity),
            Fragment.FinalFragment.newInstance()
    )
}
