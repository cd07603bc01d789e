/*
 * Shows a remote screen's video stream in a TextureView and turns local touch, mouse and keyboard
 * input into pointer, button, scroll and text calls on BwbListener.core. Touches go through
 * scaleDetector and then either touchRecognizer, which moves a relative cursor trackpad-style, or
 * panRecognizer, which maps fingers directly to remote points; their events come back to
 * dispatchMouse or dispatchTouch. updateLayout letterboxes the remote size into contentRect, and
 * every zoom or pan change goes through transform and then applyTransform, which scales and moves
 * textureView and redraws cursorView. cursorX and cursorY hold the cursor in remote coordinates
 * and are shared by both input paths and by getCursorPoint.
 */
package app.ui

import android.graphics.SurfaceTexture
import android.view.HapticFeedbackConstants
import android.view.InputDevice
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.TextureView
import android.view.ViewConfiguration
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.hypot
import local.bwb.MainActivity
import local.bwb.core.Viewing
import kotlin.math.roundToInt

class RemoteView(
    activity: MainActivity,
    val gestureListener: ChangeListener,
    val transformListener: ChangeListener
) : FrameLayout(activity), TextureView.SurfaceTextureListener {
    /**
     * The video renders here; its size is set by updateLayout and its zoom and pan by
     * applyTransform.
     */
    val textureView = TextureView(activity).apply {
        surfaceTextureListener = this@RemoteView
        outlineProvider = RoundOutlineProvider(activity)
    }

    val cursorView = CursorOverlayView(this, activity)

    val inputMethodManager = activity.getSystemService(InputMethodManager::class.java)

    /**
     * Most input and layout code does nothing until this is non-null with accepted set.
     */
    @JvmField
    var viewing: Viewing? = null

    /**
     * Last touch position; drag panning moves the view by the change from it on each move.
     */
    var lastX = 0f
    var lastY = 0f
    var downX = 0f
    var downY = 0f
    /**
     * True selects trackpad-style relative control through touchRecognizer; false maps touches
     * directly through panRecognizer.
     */
    var touchMode = false
    var keepFit = false
    var autoScaled = false
    /**
     * Used once by updateLayout and then cleared, unless keepFit is set.
     */
    var pendingTransform: ZoomEvent? = null
    var roundedClip = false
    var overlay: TextInputHandler? = null
    var surface: Surface? = null
    var cursorX = 0f
    var cursorY = 0f
    var pointerActive = false
    val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
    var pinching = false
    var scrollMode = false
    var dragging = false
    /**
     * Letterboxed area of the remote image at scale 1, in view pixels.
     */
    var contentRect = ViewRect(0, 0, 0, 0)
    /**
     * Scale plus X and Y translation in view pixels applied to textureView.
     */
    var transform = ZoomEvent(1f, 0f, 0f)

    val panRecognizer = TouchGestureTracker(touchSlop)

    @JvmField
    val touchRecognizer = GestureTracker(touchSlop)

    /**
     * Its slop of 16dp decides when an undecided two-finger gesture becomes a pinch or a scroll.
     */
    val gestureState = TouchState(UiHelpers.dpToPx(activity, 16).toFloat())

    val scaleDetector = ScaleGestureDetector(
        activity,
        ZoomGestureListener(this)
    )

    val longPressTask = ViewRunnable(this, 0)

    val holdTask = ViewRunnable(this, 1)

    val pointerReset = CursorGoneRunnable()

    init {
        setBackgroundColor(0xFF000000.toInt())
        isFocusable = true
        isFocusableInTouchMode = true
        keepScreenOn = true
        // The texture starts at 0 by 0 and gets its real size from updateLayout; the cursor layer
        // fills the whole view.
        addView(textureView, LayoutParams(0, 0))
        addView(cursorView, LayoutParams(-1, -1))
    }

    /**
     * Pivot 0,0 makes the scale grow from the texture's top-left corner, so transform.x and
     * transform.y are plain screen offsets.
     */
    fun applyTransform() {
        with(textureView) {
            pivotX = 0f
            pivotY = 0f
            scaleX = transform.scale
            scaleY = transform.scale
            translationX = transform.x
            translationY = transform.y
            // With a rounded clip the outline depends on the view's geometry, so it must be
            // rebuilt after each change.
            if (roundedClip) invalidateOutline()
        }
        cursorView.invalidate()
        transformListener.onChanged()
    }

    /**
     * Clamps the buffer to 1..3840 by 1..2160; a 5120 by 0 remote gets a 3840 by 1 buffer.
     */
    fun updateBufferSize() {
        val v = viewing?.takeIf { it.accepted } ?: return
        textureView.surfaceTexture?.setDefaultBufferSize(
            v.w.coerceIn(1, 3840),
            v.h.coerceIn(1, 2160)
        )
    }

    /**
     * Cancelling both recognizers drops any half-built tap or drag, and whatever events they emit
     * for the cancel are still forwarded.
     */
    fun cancelGestures() {
        removeCallbacks(longPressTask)
        removeCallbacks(holdTask)
        dispatchTouch(panRecognizer.dispatch(MotionEvent.ACTION_CANCEL, 0L, floatArrayOf(0f), floatArrayOf(0f)))
        dispatchMouse(touchRecognizer.onEvent(MotionEvent.ACTION_CANCEL, 0L, floatArrayOf(0f), floatArrayOf(0f)))
    }

    fun updateCursor() {
        val v = viewing ?: return
        cursorX = v.x + v.w / 2f
        cursorY = v.y + v.h / 2f
    }

    fun setFit(fit: Boolean) {
        transform = if (fit) {
            fitTransform(contentRect, width, height)
        } else {
            identityTransform(contentRect)
        }
        applyTransform()
    }

    /**
     * Returning true lets the soft keyboard attach to this view; committed text is sent through
     * core.text.
     */
    override fun onCheckIsTextEditor() = true

    override fun onCreateInputConnection(outAttrs: EditorInfo) =
        UiHelpers.createInputConnection(this, outAttrs) { text ->
            // Held strip modifiers turn the text into keys; otherwise it goes as text.
            if (overlay?.invoke(text) != true) BwbListener.core?.text(text)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // These are cleared again on detach so BwbListener holds no task tied to a detached view.
        BwbListener.onCursorsChanged = ViewportTask(this, 0)
        BwbListener.onCaretChanged = ViewportTask(this, 1)
    }

    override fun onDetachedFromWindow() {
        BwbListener.onCursorsChanged = null
        BwbListener.onCaretChanged = null
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so it runs after the size change has finished instead of in the middle of layout.
        post(ViewRunnable(this, 2))
    }

    /**
     * The decoder's surface is swapped on its own dispatcher thread, not on the UI thread.
     */
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        updateBufferSize()
        val surface = Surface(texture)
        val latch = CountDownLatch(1)
        VideoDecoder.dispatcher.post {
            VideoDecoder.setSurface(surface)
            latch.countDown()
        }
        this.surface = surface
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Waits up to one second for the decoder to let go of the surface before releasing it, so it
     * is not released while the decoder still renders into it; returning true lets TextureView
     * release the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        val latch = CountDownLatch(1)
        VideoDecoder.dispatcher.post {
            VideoDecoder.setSurface(null)
            latch.countDown()
        }
        latch.await(1, TimeUnit.SECONDS)
        this.surface?.release()
        this.surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    /**
     * Mouse input is handled first and always consumed; touch input is then classified and passed
     * to one of the two recognizers. Always returns true.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (handleMouseEvent(event)) return true
        // A finger touching down hides the mouse cursor overlay.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && pointerActive) {
            pointerActive = false
            cursorView.invalidate()
        }
        // The scale detector sees every event, including those of a pinch that this method stops
        // forwarding.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pinching = false
                dragging = false
                gestureState.state = GestureMode.UNDECIDED
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                // Touch mode uses the system long-press timeout; direct mode uses a fixed 500 ms
                // hold.
                if (touchMode) {
                    postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout().toLong())
                } else {
                    postDelayed(holdTask, 500L)
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                removeCallbacks(longPressTask)
                removeCallbacks(holdTask)
                // Records the starting finger spread in startX and the starting midpoint in startY
                // and startTime for the pinch or scroll decision below.
                if (event.pointerCount == 2) {
                    val x0 = event.getX(0)
                    val y0 = event.getY(0)
                    val x1 = event.getX(1)
                    val y1 = event.getY(1)
                    gestureState.state = when {
                        roundedClip && !scrollMode -> GestureMode.PINCH
                        scrollMode -> GestureMode.SCROLL
                        else -> GestureMode.UNDECIDED
                    }
                    gestureState.startX = hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()).toFloat()
                    gestureState.startY = (x0 + x1) / 2f
                    gestureState.startTime = (y0 + y1) / 2f
                }
                // A third finger stops forwarding to the recognizers until the next ACTION_DOWN
                // resets pinching.
                if (event.pointerCount == 3 && !pinching) {
                    pinching = true
                    cancelGestures()
                    gestureListener.onChanged()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Distance from the first finger's down point; moving past the slop cancels the
                // pending hold.
                val dx = hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()).toFloat()
                if (dx > touchSlop) {
                    removeCallbacks(holdTask)
                }
                if (event.pointerCount == 2 && !pinching) {
                    val x0 = event.getX(0)
                    val y0 = event.getY(0)
                    val x1 = event.getX(1)
                    val y1 = event.getY(1)
                    // sd is the change in finger spread and cd is how far the midpoint moved. With
                    // a 48 px slop, a spread change of 60 and a midpoint move of 10 makes it a
                    // PINCH; 10 and 60 would make it a SCROLL.
                    if (gestureState.state == GestureMode.UNDECIDED) {
                        val sd = abs(hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()).toFloat() - gestureState.startX)
                        val cd = hypot((((x0 + x1) / 2f) - gestureState.startY).toDouble(), (((y0 + y1) / 2f) - gestureState.startTime).toDouble()).toFloat()
                        if (maxOf(sd, cd) >= gestureState.slop) {
                            gestureState.state = if (sd > cd) GestureMode.PINCH else GestureMode.SCROLL
                        }
                    }
                    if (gestureState.state == GestureMode.PINCH) {
                        pinching = true
                        cancelGestures()
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPressTask)
                removeCallbacks(holdTask)
            }
        }
        if (!pinching) {
            val xs = FloatArray(event.pointerCount) { event.getX(it) }
            val ys = FloatArray(event.pointerCount) { event.getY(it) }
            // While two fingers are still undecided, scroll events are dropped so a pinch that
            // starts out slowly does not scroll the remote.
            val ignoreScroll = event.pointerCount >= 2 && gestureState.state == GestureMode.UNDECIDED
            if (touchMode) {
                dispatchMouse(touchRecognizer.onEvent(event.actionMasked, event.eventTime, xs, ys).filter { !ignoreScroll || it !is ScrollEvent })
            } else {
                // A single finger drags the zoomed view once it moves past the touch slop.
                if (transform.scale > 1.01f && !roundedClip && event.pointerCount == 1 && event.actionMasked == MotionEvent.ACTION_MOVE && !panRecognizer.pendingRelease && (panRecognizer.pointerCount != 1 || panRecognizer.scrolling || event.eventTime - panRecognizer.downTime < 500L)) {
                    // Once the finger passes the slop, the pan recognizer is cancelled so its
                    // pending touch does not also reach the remote.
                    if (!dragging && hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()).toFloat() > touchSlop) {
                        dragging = true
                        dispatchTouch(panRecognizer.dispatch(MotionEvent.ACTION_CANCEL, event.eventTime, xs, ys))
                    }
                    if (dragging) {
                        // Adds the finger's movement since the last event to the current
                        // translation.
                        val nextX = event.x + transform.x - lastX
                        val nextY = event.y + transform.y - lastY
                        transform = adjustTransform(contentRect, ZoomEvent(transform.scale, nextX, nextY), width, height)
                        applyTransform()
                    }
                    lastX = event.x
                    lastY = event.y
                }
                if (!dragging) {
                    dispatchTouch(panRecognizer.dispatch(event.actionMasked, event.eventTime, xs, ys).filter { !ignoreScroll || it !is Scroll })
                }
            }
        }
        // In direct mode, lifting all fingers tells the core that the cursor is gone.
        if (!touchMode && (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL)) {
            BwbListener.core?.viewCursorGone()
        }
        return true
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean = handleMouseEvent(event) || super.onGenericMotionEvent(event)

    override fun onHoverEvent(event: MotionEvent): Boolean = handleMouseEvent(event) || super.onHoverEvent(event)

    /**
     * Hides the system mouse pointer over this view.
     */
    override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int) = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_NULL)

    /**
     * Returns false only for events that are not from a mouse, so onTouchEvent falls through to
     * touch handling. Any mouse event is consumed, even when there is no accepted viewing.
     */
    fun handleMouseEvent(event: MotionEvent): Boolean {
        if (!event.isFromSource(InputDevice.SOURCE_MOUSE)) return false
        // Any mouse activity cancels a pending cursor hide; hover exit schedules it again after
        // 200 ms.
        removeCallbacks(pointerReset)
        val v = viewing?.takeIf { it.accepted } ?: return true
        BwbListener.core?.let { core ->
            pointerActive = true
            if (transform.scale > 1.01f) {
                val edge = UiHelpers.dpToPx(context, 16)
                // Pan the zoomed view while the mouse pushes against an edge.
                val pan = run {
                    val dx = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X)
                    val dy = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y)
                    // Only motion that pushes outward at an edge pans. A move of -5 at the left
                    // edge gives px of 5, which moves the image right and shows more of its left
                    // side.
                    val px = if ((event.x < edge && dx < 0f) || (event.x > width - edge && dx > 0f)) -dx else 0f
                    val py = if ((event.y < edge && dy < 0f) || (event.y > height - edge && dy > 0f)) -dy else 0f
                    px to py
                }
                if (pan.first != 0f || pan.second != 0f) {
                    transform = adjustTransform(contentRect, ZoomEvent(transform.scale, transform.x + pan.first, transform.y + pan.second), width, height)
                    applyTransform()
                }
            }
            // Maps the view position through the current zoomed box to remote coordinates.
            val point = viewToBoxPosition(scaledBox(contentRect, transform), event.x, event.y, v)
            val (tx, ty) = point.first.toInt() to point.second.toInt()
            cursorX = tx.toFloat()
            cursorY = ty.toFloat()
            when (event.actionMasked) {
                MotionEvent.ACTION_HOVER_EXIT -> {
                    core.viewPointer(tx, ty)
                    postDelayed(pointerReset, 200L)
                }

                MotionEvent.ACTION_SCROLL -> {
                    val rate = 120f
                    // Axis values are scaled by 120, so one detent of 1.0 becomes 120 before
                    // rounding.
                    val hs = (event.getAxisValue(MotionEvent.AXIS_HSCROLL) * rate).roundToInt()
                    val vs = (event.getAxisValue(MotionEvent.AXIS_VSCROLL) * rate).roundToInt()
                    core.viewScroll(hs, vs)
                }

                MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.ACTION_BUTTON_RELEASE -> {
                    // Buttons with no code from flagToCode are ignored; the others first move the
                    // pointer, then press or release.
                    val code = UiHelpers.flagToCode(event.actionButton)
                    if (code != null) {
                        core.viewPointer(tx, ty)
                        core.viewButton(code, event.actionMasked == MotionEvent.ACTION_BUTTON_PRESS)
                    }
                }

                else -> {
                    core.viewPointer(tx, ty)
                }
            }
            cursorView.invalidate()
        }
        return true
    }

    /**
     * Letterboxes the remote image into the view and picks a new transform. Zero view or remote
     * size gives an empty rect.
     */
    fun updateLayout(showFit: Boolean) {
        val v = viewing?.takeIf { it.accepted }
        val cw = width
        val ch = height
        val vw = v?.w ?: 0
        val vh = v?.h ?: 0
        val nextContentRect = if (cw > 0 && ch > 0 && vw > 0 && vh > 0) {
            // The comparison uses Long values so large sizes cannot overflow. A 1080 by 1920 view
            // showing 1920 by 1080 gives 1166400 <= 3686400, so fitHeight = 1080*1080/1920 = 607
            // and the rect starts at y = (1920-607)/2 = 656.
            if (vh.toLong() * cw <= ch.toLong() * vw) {
                val fitHeight = (cw.toLong() * vh / vw).toInt()
                ViewRect(0, (ch - fitHeight) / 2, cw, fitHeight)
            } else {
                // Pillarbox case: a 1920 by 1080 view showing 1080 by 1920 gives fitWidth 607 and
                // x = 656.
                val fitWidth = (ch.toLong() * vw / vh).toInt()
                ViewRect((cw - fitWidth) / 2, 0, fitWidth, ch)
            }
        } else {
            ViewRect(0, 0, 0, 0)
        }

        // Taken before contentRect changes, so the old zoom level can be kept.
        val preservedScale = transform.scale
        contentRect = nextContentRect
        with(textureView) {
            // Sets new params only when the size really changes, so no needless layout pass is
            // requested.
            if (layoutParams.width != nextContentRect.width || layoutParams.height != nextContentRect.height) {
                layoutParams = LayoutParams(nextContentRect.width, nextContentRect.height)
            }
        }

        // Priority: keepFit follows the caret or cursor, then showFit resets to identity, then a
        // pending transform is used, then a scale of 1 or below resets, and otherwise the old zoom
        // is kept and fitted to the new rect.
        transform = when {
            keepFit && v != null -> computeFitTransform(nextContentRect, v)
            showFit -> identityTransform(nextContentRect)
            pendingTransform != null -> adjustTransform(nextContentRect, pendingTransform!!, width, height)
            preservedScale <= 1f -> identityTransform(nextContentRect)
            else -> adjustTransform(nextContentRect, ZoomEvent(preservedScale, transform.x, transform.y), width, height)
        }

        if (!keepFit) {
            pendingTransform = null
        }

        applyTransform()
    }

    /**
     * Zooms in around the caret, or the cursor if there is no caret, and centres on that point.
     * Falls back to the plain fit when the anchor cannot be mapped.
     */
    fun computeFitTransform(contentRect: ViewRect, viewing: Viewing): ZoomEvent {
        val fallback = fitTransform(contentRect, width, height)
        val scaledHeight = contentRect.height
        var targetScale = fallback.scale
        val caret = BwbListener.caret
        if (caret != null && scaledHeight > 0 && !roundedClip) {
            autoScaled = true
            // Zoom so the caret appears about 18dp tall.
            val desired = UiHelpers.dpToPx(context, 18).toFloat()
            // caret.h*scaledHeight/viewing.h is the caret height on screen at scale 1. With 54 px
            // wanted, caret 20, rect height 607 and remote height 1080: 54/11.24 ≈ 4.8, kept
            // between the fit scale and 6.
            targetScale = (desired / (caret.h.toFloat() * scaledHeight / viewing.h)).coerceIn(fallback.scale, 6f)
        }
        val scaledWidth = contentRect.width * targetScale
        val drawHeight = scaledHeight * targetScale
        val baseX = (width - scaledWidth) / 2f
        val baseY = (height - drawHeight) / 2f
        val anchorX = caret?.x?.toFloat() ?: cursorX
        val anchorY = caret?.y?.toFloat() ?: cursorY
        // The anchor is mapped with the box centred at targetScale, and the translation is then
        // moved so the anchor lands at the view centre.
        val anchor = viewToBoxPoint(scaledBox(contentRect, ZoomEvent(targetScale, baseX, baseY)), anchorX, anchorY, viewing) ?: return fallback
        return adjustTransform(
            contentRect,
            ZoomEvent(targetScale, baseX + width / 2f - anchor.first.toFloat(), baseY + height / 2f - anchor.second.toFloat()),
            width,
            height
        )
    }

    val cursorPoint: Pair<Float, Float>? get() {
        // Returns null unless a cursor is showing, which means touch mode or recent mouse use.
        val v = viewing?.takeIf { it.accepted && (touchMode || pointerActive) } ?: return null
        return viewToBoxPoint(scaledBox(contentRect, transform), cursorX, cursorY, v)
    }

    fun dispatchMouse(events: List<InputEvent>) {
        val v = viewing?.takeIf { it.accepted } ?: return
        BwbListener.core?.let { core ->
            events.forEach { event ->
                when (event) {
                    is MoveEvent -> {
                        val speed = AppUtils.loadSpeed(context, "pointerSpeed")
                        // The cursor is kept inside the remote area; with v.x of 0 and a width of
                        // 1920 it stays in 0..1919.
                        cursorX = (cursorX + event.dx * speed).coerceIn(v.x.toFloat(), (v.x + v.w - 1).toFloat())
                        cursorY = (cursorY + event.dy * speed).coerceIn(v.y.toFloat(), (v.y + v.h - 1).toFloat())
                        core.viewPointer(cursorX.toInt(), cursorY.toInt())
                        if (transform.scale > 1.01f) {
                            val point = cursorPoint
                            if (point != null) {
                                val px = point.first.toFloat()
                                val py = point.second.toFloat()
                                // Keep the cursor at least 48dp inside the view while zoomed.
                                val edge = UiHelpers.dpToPx(context, 48).toFloat()
                                // When zoomed, the view pans so the cursor stays at least 48dp
                                // from each edge. With a 144 px edge and px of 100, the view
                                // shifts right by 44.
                                val dx = when {
                                    px < edge -> edge - px
                                    px > width - edge -> width - edge - px
                                    else -> 0f
                                }
                                val dy = when {
                                    py < edge -> edge - py
                                    py > height - edge -> height - edge - py
                                    else -> 0f
                                }
                                if (dx != 0f || dy != 0f) {
                                    transform = adjustTransform(contentRect, ZoomEvent(transform.scale, transform.x + dx, transform.y + dy), width, height)
                                    applyTransform()
                                }
                            }
                        }
                        cursorView.invalidate()
                    }

                    is ScrollEvent -> core.viewScroll(event.dx, event.dy)
                    is ClickEvent -> {
                        performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                        // The pointer is moved to the cursor first so the click lands there, then
                        // a press and a release follow.
                        core.viewPointer(cursorX.toInt(), cursorY.toInt())
                        core.viewButton(event.button, true)
                        core.viewButton(event.button, false)
                    }

                    is ButtonEvent -> {
                        if (event.down) {
                            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        }
                        // Button 1 is held or released to match event.down, for dragging.
                        core.viewButton(1, event.down)
                    }
                }
            }
        }
    }

    /**
     * Handles events from panRecognizer in direct mode: touch points map straight to remote
     * points, unlike the relative moves in dispatchMouse.
     */
    fun dispatchTouch(events: List<UiEvent>) {
        val v = viewing?.takeIf { it.accepted } ?: return
        BwbListener.core?.let { core ->
            events.forEach { event ->
                when (event) {
                    is Point3 -> {
                        // Moves the cursor to the touched spot too, so getCursorPoint and
                        // cursorView follow the finger.
                        val point = viewToBoxPosition(scaledBox(contentRect, transform), event.x, event.y, v)
                        val (tx, ty) = point.first.toInt() to point.second.toInt()
                        cursorX = tx.toFloat()
                        cursorY = ty.toFloat()
                        core.viewPointer(tx, ty)
                    }

                    is ClickEvent2 -> {
                        performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                        core.viewButton(event.button, true)
                        core.viewButton(event.button, false)
                    }
                    is ButtonPressEvent -> core.viewButton(1, event.down)
                    is Scroll -> core.viewScroll(event.dx, event.dy)
                }
            }
        }
    }
}

/** The viewer's name for this view. */
typealias ScreenView = RemoteView
