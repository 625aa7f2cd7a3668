/*
 * Shows one banner at a time from a list of ad configs, trying each config in order until one
 * loads, then sliding that view in at the bottom of this frame. A background thread builds the
 * view class for the config's network by reflection and posts ready or fail to a main-looper
 * RotatorHandler, whose messages all end in handleMessage here. The view itself later posts
 * displayed or fail through the same handler. start and stop only toggle the requested state,
 * resume and pause pass the host's lifecycle to the current view, and destroy tears the view down
 * and drops queued messages.
 */
package com.evmeRen.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The Class AdRotator.
 */
public final class AdRotator extends FrameLayout
{
    /**
     * Null when the rotator is disabled; every path that reads it is reached only when enabled is
     * true.
     */
    private final AdConfig[] configs;
    /**
     * Index of the next config to try; it only moves forward, so each config gets at most one load
     * attempt in the rotator's lifetime.
     */
    private int nextIndex = 0;
    /**
     * showing: view slid in. displayed: view reported a loaded ad. requested: start called with
     * no later stop. added: view is a child.
     */
    boolean showing;
    /**
     * Mirrors the host's resume/pause state; a view is activated only while this and showing are
     * both true.
     */
    boolean resumed;
    /**
     * Set by destroy; load threads and handleMessage check it so late results are dropped.
     */
    boolean destroyed;
    /**
     * Makes showCurrent request an extra layout only the first time a view slides in.
     */
    boolean layoutDone;
    /**
     * Set from an AD_READY message and cleared by releaseCurrent.
     */
    BaseAdView currentView;
    /**
     * False when configs are null, none has a unit id, or the device reports a monkey test run;
     * then start, stop and destroy do nothing.
     */
    private final boolean enabled;
    /**
     * True from picking a config until its ready or fail message arrives, so loadNext never
     * overlaps two loads.
     */
    private boolean loading;
    private boolean requested;
    /**
     * Config picked while the rotator had never been attached to a window; onAttachedToWindow
     * starts its load.
     */
    private AdConfig pendingConfig;
    private boolean displayed;
    private boolean added;
    /**
     * Guards initLayout so it runs once per view, whether triggered by the ready message or by a
     * later start.
     */
    private boolean viewInitialized;
    /**
     * Milliseconds a shown view stays before an automatic hide; zero means it stays until stop.
     */
    private long delay;
    /**
     * Null when disabled; bound to the main looper, so every message, and thus every view change,
     * is handled on the UI thread.
     */
    final RotatorHandler handler;

    public AdRotator(Context context, AdConfig[] configs)
    {
        super(context);

        // Enabled only if at least one config has a unit id; null entries and configs with a null
        // id do not count.
        boolean en = configs != null && !isMonkeyRunning();
        if (en)
        {
            en = false;
            for (AdConfig c : configs)
            {
                if (c != null && c.unitId != null)
                {
                    en = true;
                    break;
                }
            }
        }
        enabled = en;
        if (en)
        {
            this.configs = configs;
            handler = new RotatorHandler(this, Looper.getMainLooper());
        }
        else
        {
            this.configs = null;
            handler = null;
        }
    }

    private void startLoad(final AdConfig config)
    {
        // Class lookup and view construction run off the UI thread; unless the rotator is
        // destroyed, the result comes back as one ready or fail message.
        Thread t = new Thread(new Runnable()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void run()
            {
                if (!destroyed)
                {
                    String network = null;
                    // Network numbers 1 to 5 pick a class simple name in this package; any other
                    // number fails without loading.
                    switch (config.network)
                    {
                    case 1:
                        network = "Admob";
                        break;
                    case 2:
                        network = "MMedia";
                        break;
                    case 3:
                        network = "Amazon";
                        break;
                    case 4:
                        network = "Samsung";
                        break;
                    case 5:
                        network = "InMobi";
                        break;
                    }

                    if (network == null)
                    {
                        handler.sendEmptyMessage(RotatorHandler.MESSAGE_AD_FAIL);
                    }
                    else
                    {
                        try
                        {
                            // The class must extend BaseAdView and have a public (Context,
                            // AdConfig, Handler) constructor; a missing class or constructor lands
                            // in the catch as a fail.
                            Class<BaseAdView> c = (Class<BaseAdView>)Class.forName("com.evmeRen.ads" + "." + network);
                            Constructor<BaseAdView> constructor = c.getConstructor(Context.class, AdConfig.class, Handler.class);
                            // The view gets the rotator's handler so it can later post displayed
                            // or fail itself.
                            BaseAdView av = constructor.newInstance(getContext(), config, handler);
                            if (!av.isSupported())
                            {
                                handler.sendEmptyMessage(RotatorHandler.MESSAGE_AD_FAIL);
                            }
                            else
                            {
                                Message msg = Message.obtain(null, RotatorHandler.MESSAGE_AD_READY, av);
                                handler.sendMessage(msg);
                            }
                        }
                        catch (Exception e)
                        {
                            handler.sendEmptyMessage(RotatorHandler.MESSAGE_AD_FAIL);
                        }
                    }
                }
            }
        });
        t.start();
    }

    public void start(long delay)
    {
        if (enabled)
        {
            // A repeated start with the same delay while already requested is ignored; a new delay
            // re-runs the logic even when requested.
            if (!requested || this.delay != delay)
            {
                requested = true;
                // A negative delay keeps the stored one: start(-1) after start(5000) still hides
                // after 5000 ms.
                if (delay > -1) this.delay = delay;
                // Drops any pending auto-hide so the countdown restarts from this call.
                handler.removeMessages(RotatorHandler.MESSAGE_HIDE_AD);
                if (displayed)
                {
                    showCurrent();
                    if (this.delay > 0)
                        handler.sendEmptyMessageDelayed(RotatorHandler.MESSAGE_HIDE_AD, this.delay);
                }
                else if (currentView == null)
                {
                    // Nothing held yet, so pick the next config.
                    loadNext();
                }
                else if (!viewInitialized)
                {
                    // A view that arrived before any start is initialized now, so its ad request
                    // begins only once showing is wanted.
                    initCurrentView();
                }
            }
        }
    }

    public void start()
    {
        start(0);
    }

    /**
     * Hides the view but keeps it, so a later start shows it again without reloading.
     */
    public void stop()
    {
        if (requested && enabled)
        {
            requested = false;
            // Cancelling the pending hide keeps it from firing after stop; a view that has not
            // displayed yet keeps loading and shows on the next start.
            handler.removeMessages(RotatorHandler.MESSAGE_HIDE_AD);
            if (displayed) hideCurrent();
        }
    }

    public void resume()
    {
        resumed = true;
        // Only a displayed view that is currently slid in is reactivated; a hidden one waits for
        // showCurrent.
        if (displayed && currentView != null && !currentView.isActive() && showing)
        {
            currentView.activate();
        }
    }

    public void pause()
    {
        if (displayed && currentView != null && currentView.isActive()) currentView.deactivate();
        resumed = false;
    }

    public void destroy()
    {
        if (enabled)
        {
            destroyed = true;
            // Pausing first lets the view pause its ad before releaseCurrent destroys it.
            if (resumed) pause();
            releaseCurrent();
            // Removing queued messages, together with the destroyed check in handleMessage, keeps
            // late results from touching the released view.
            handler.removeMessages(RotatorHandler.MESSAGE_HIDE_AD);
            handler.removeMessages(RotatorHandler.MESSAGE_AD_READY);
            handler.removeMessages(RotatorHandler.MESSAGE_AD_FAIL);
        }
    }

    private void releaseCurrent()
    {
        if (currentView != null)
        {
            // Reset so the next view is initialized again.
            viewInitialized = false;
            // Order matters: deactivate, detach from this frame, let the view free its ad, then
            // drop the reference.
            if (currentView.isActive()) currentView.deactivate();
            if (added)
            {
                added = false;
                removeView(currentView);
            }
            currentView.destroy();
            currentView = null;
        }
    }

    private void loadNext()
    {
        if (!loading)
        {
            // Example: configs [null, {2, null}, {1, id}] with nextIndex 0 skips the first two and
            // picks index 2, leaving nextIndex 3, so the next call finds nothing.
            int len = configs.length;
            if (nextIndex < len)
            {
                AdConfig next = null;
                while (nextIndex < len)
                {
                    AdConfig c = configs[nextIndex++];
                    if (c != null && c.unitId != null)
                    {
                        next = c;
                        break;
                    }
                }

                if (next != null)
                {
                    loading = true;
                    // A rotator never attached defers the load to onAttachedToWindow, keeping
                    // loading true so no second pick happens meanwhile.
                    if (getWindowAttachCount() == 0)
                        pendingConfig = next;
                    else
                        startLoad(next);
                }
            }
        }
    }

    public void handleMessage(Message msg)
    {
        if (!destroyed)
        {
            switch (msg.what)
            {
            case RotatorHandler.MESSAGE_AD_READY:
            {
                BaseAdView av = (BaseAdView)msg.obj;
                loading = false;
                if (!destroyed)
                {
                    currentView = av;
                    // If not yet requested, start runs initLayout later.
                    if (requested)
                    {
                        initCurrentView();
                    }
                }
            }
                break;
            case RotatorHandler.MESSAGE_AD_FAIL:
                loading = false;
                // Failures after a view has displayed are ignored so the shown ad stays; otherwise
                // the failed view is released and, if still requested, the next config is tried.
                if (!destroyed && !displayed)
                {
                    releaseCurrent();
                    if (requested) loadNext();
                }
                break;
            case RotatorHandler.MESSAGE_AD_DISPLAYED:
                // Set even when not requested, so a later start shows the view at once without
                // reloading.
                displayed = true;
                if (requested)
                {
                    showCurrent();
                    // With a positive delay an automatic hide is queued; the view stays loaded and
                    // displayed, so a later start shows it again.
                    if (delay > 0) handler.sendEmptyMessageDelayed(RotatorHandler.MESSAGE_HIDE_AD, delay);
                }
                break;
            case RotatorHandler.MESSAGE_HIDE_AD:
                hideCurrent();
                break;
            }
        }
    }

    private void showCurrent()
    {
        // Repeated calls while showing do nothing.
        if (!showing)
        {
            showing = true;
            // Descendants may take focus only while shown; hideCurrent blocks them again.
            setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            if (!added)
            {
                getHeight();
                // Added invisible so it takes part in layout before the slide-in reveals it.
                currentView.setVisibility(View.INVISIBLE);
                added = true;
                addView(currentView);
            }

            // Posting waits until the view has been through layout so getHeight returns a real
            // size; the check inside skips the slide if the view was hidden or released meanwhile.
            currentView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (showing && currentView != null)
                    {
                        if (!layoutDone)
                        {
                            layoutDone = true;
                            requestLayout();
                        }

                        int height = getHeight();
                        // Slides up from one frame height below to its place over 400 ms; a 100 px
                        // frame starts the view 100 px lower.
                        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height, Animation.RELATIVE_TO_SELF,
                                0.0f);
                        anim.setDuration(400);
                        currentView.startAnimation(anim);
                        currentView.setVisibility(View.VISIBLE);
                        // The view is activated only while the host is resumed; otherwise resume
                        // activates it later.
                        if (resumed && !currentView.isActive()) currentView.activate();
                    }
                }
            });
        }
    }

    private void hideCurrent()
    {
        if (showing)
        {
            showing = false;
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The ad is deactivated before the slide-out, and the view stays attached for a later
            // showCurrent.
            BaseAdView v = currentView;
            int height = getHeight();
            // Mirror of the slide-in: moves down by the frame height over 400 ms.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height);
            anim.setDuration(400);
            if (v.isActive()) v.deactivate();
            v.startAnimation(anim);
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void initCurrentView()
    {
        if (!viewInitialized)
        {
            viewInitialized = true;
            // The view's initLayout starts its network request; the result comes back as a
            // displayed or fail message.
            currentView.initLayout();
        }
    }

    /**
     * Looked up once per process; stays null where the platform lacks
     * ActivityManager.isUserAMonkey.
     */
    private static Method monkeyMethod;
    private static boolean monkeyChecked;

    /**
     * Any failure of the lookup or the call counts as no monkey run.
     */
    static public boolean isMonkeyRunning()
    {
        if (!monkeyChecked)
        {
            monkeyChecked = true;
            try
            {
                monkeyMethod = ActivityManager.class.getMethod("isUserAMonkey");
            }
            catch (Exception ignore)
            {
            }
        }
        if (monkeyMethod != null)
        {
            try
            {
                // Static method, so it is invoked with a null target.
                return (Boolean)monkeyMethod.invoke(null);
            }
            catch (Exception ignore)
            {
            }
        }
        return false;
    }

    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A config deferred by loadNext loads on the first attach; posting runs it after the
        // attach pass, and clearing it keeps later attaches from loading again.
        if (pendingConfig != null)
        {
            final AdConfig c = pendingConfig;
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    startLoad(c);
                }
            });
            pendingConfig = null;
        }
    }
}
