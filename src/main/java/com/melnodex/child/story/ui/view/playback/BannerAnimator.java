/*
 * Plays one randomly chosen entrance animation on a banner and remembers it so it can be undone.
 * playRandomAnim picks an id from the remotely configured list and hands off to one of four
 * private animators. Each animator starts its Animator and records it and its target view in the
 * shared static fields. cancelAnimation stops that animator and restores the view's properties.
 * The state is static, so only the most recent animation is tracked, and starting a new one
 * replaces the reference without cancelling the earlier one.
 */
package com.melnodex.child.story.ui.view.playback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.remoteconfig.AppConfig;

import java.util.ArrayList;
import java.util.Random;

public class BannerAnimator {

    /**
     * Ids expected in the configured list: 1 slides in from the left, 2 slides in from the top, 3
     * fades in and 4 pulses.
     */
    public static final int BANNER_ANIM_1 = 1;
    public static final int BANNER_ANIM_2 = 2;
    public static final int BANNER_ANIM_3 = 3;
    public static final int BANNER_ANIM_4 = 4;

    /**
     * Holds all four ids, filled by the static block below; playRandomAnim draws from the
     * configured list, not from this one.
     */
    public static ArrayList<Integer>  BANNER_ANIMS = new ArrayList<Integer>();
    static {
        BANNER_ANIMS.add(BANNER_ANIM_1);
        BANNER_ANIMS.add(BANNER_ANIM_2);
        BANNER_ANIMS.add(BANNER_ANIM_3);
        BANNER_ANIMS.add(BANNER_ANIM_4);
    }

    /**
     * The view and animator started last, kept so cancelAnimation can stop the animation and reset
     * the view.
     */
    private static View currentView;
    private static Animator currentAnimator;

    /**
     * Animates the group's first child rather than the group, and does nothing if the group is
     * null, not visible or has no children. The start value is the child's negative width, so a
     * width of 320 moves it from -320 to 0 over 2000 ms; a child not yet laid out has width 0 and
     * shows no movement.
     */
    private static void slideInFromLeft(ViewGroup viewGroup) {
        if (viewGroup == null || viewGroup.getVisibility() != View.VISIBLE) {
            return;
        }
        if (viewGroup.getChildCount() == 0) {
            return;
        }
        View bannerView = viewGroup.getChildAt(0);
        // 创建一个动画，使第一个子View的x坐标从左侧的负宽度平移到0
        ObjectAnimator animator = ObjectAnimator.ofFloat(bannerView, "translationX", -bannerView.getWidth(), 0);
        animator.setDuration(2000); // 设置动画时长
        // 启动动画
        animator.start();
        currentAnimator = animator;
        currentView = bannerView;
    }

    /**
     * Same checks as the left slide, but moves the first child from its negative height to 0 over
     * 600 ms, so a height of 100 starts at -100.
     */
    private static void slideInFromTop(ViewGroup viewGroup) {
        if (viewGroup == null || viewGroup.getVisibility() != View.VISIBLE) {
            return;
        }
        if (viewGroup.getChildCount() == 0) {
            return;
        }
        View bannerView = viewGroup.getChildAt(0);
        // 创建一个动画，使第一个子View的y坐标从顶部的负高度平移到0
        ObjectAnimator animator = ObjectAnimator.ofFloat(bannerView, "translationY", -bannerView.getHeight(), 0);
        animator.setDuration(600); // 设置动画时长
        // 启动动画
        animator.start();
        currentAnimator = animator;
        currentView = bannerView;
    }

    /**
     * Returns the id it played, or 0 when the configured list is empty. For example, a list of [1,
     * 3] gives nextInt(2); index 1 plays the fade and 3 is returned. An id outside 1 to 4 is
     * returned without any animation. The slide variants animate the group's first child, while
     * fade and pulse animate the passed view itself.
     */
    public static int playRandomAnim(ViewGroup bannerView) {
        int allAnimsCount = AppConfig.BANNER_AD_CONF.getBannerAnims().size();
        if (allAnimsCount <= 0) {
            return 0;
        }
        int randomInt = new Random().nextInt(allAnimsCount);
        int playedAnim =  AppConfig.BANNER_AD_CONF.getBannerAnims().get(randomInt);
        switch (playedAnim) {
            case BANNER_ANIM_1:
                slideInFromLeft(bannerView);
                break;
            case BANNER_ANIM_2:
                slideInFromTop(bannerView);
                break;
            case BANNER_ANIM_3:
                fadeIn(bannerView);
                break;
            case BANNER_ANIM_4:
                pulse(bannerView);
                break;
        }
        return playedAnim;
    }

    /**
     * Raises alpha from 0 to 1 over 2000 ms, after the same null and visibility checks as the
     * others.
     */
    private static void fadeIn(View bannerView) {
        if (bannerView == null || bannerView.getVisibility() != View.VISIBLE) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(bannerView, "alpha", 0f, 1f);
        animator.setDuration(2000);
        animator.start();
        currentAnimator = animator;
        currentView = bannerView;
    }

    /**
     * Runs three stages back to back, 300 + 1200 + 300 = 1800 ms in all. Each stage starts at the
     * rotation and scale where the previous one ended (-2 then 2 degrees, 0.95 then 1.2), so there
     * is no visible jump between stages.
     */
    private static void pulse(View bannerView) {
        if (bannerView == null || bannerView.getVisibility() != View.VISIBLE) {
            return;
        }
        ObjectAnimator shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(
                bannerView,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.95f),
                PropertyValuesHolder.ofFloat("rotation", 0f, -2f));
        shrinkAnimator.setDuration(300); // 缩放动画的时长

        // The eleven keyframes are spread evenly over 1200 ms, so there are ten steps of 120 ms.
        // The rotation wobbles between -5 and 5 degrees, while the scale reaches 1.2 after the
        // first step and stays there.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(
                bannerView,
                PropertyValuesHolder.ofFloat("rotation", -2f, 0f, 5f, 0f, -5f, 0f, 5f, 0f, -5f, 0f, 2f),
                PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f)
        );
        rotateAnimator.setDuration(1200); // 旋转和缩放动画的时长

        ObjectAnimator backToNormalAnimator = ObjectAnimator.ofPropertyValuesHolder(
                bannerView,
                PropertyValuesHolder.ofFloat("rotation", 2f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f));
        backToNormalAnimator.setDuration(300); // 恢复原状的动画时长

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(shrinkAnimator, rotateAnimator, backToNormalAnimator);

        animatorSet.start();
        currentAnimator = animatorSet;
        currentView = bannerView;
    }

    /**
     * Can be called when nothing is playing. It resets all six properties that any of the four
     * animations touches, so a cancelled slide or fade does not leave the view off-screen or
     * transparent. Both references are then cleared.
     */
    public static void cancelAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (currentView != null) {
            currentView.setScaleX(1f);
            currentView.setScaleY(1f);
            currentView.setRotation(0f);
            currentView.setTranslationX(0f);
            currentView.setTranslationY(0f);
            currentView.setAlpha(1f);
        }
        currentView = null;
        currentAnimator = null;
    }
}
