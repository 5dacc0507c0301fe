/*
 * Adapts Animator.AnimatorListener to Kotlin lambdas: each setter stores one handler, and each
 * callback forwards its Animator to that handler, while get builds and configures an instance in
 * one block.
 */
package pl.norratix.utils

import android.animation.Animator

class AnimatorListener : Animator.AnimatorListener{
    /**
     * Handlers default to no-ops, so unset events do nothing, and a later setter call replaces the
     * earlier handler.
     */
    private var onRepeat : (Animator?) -> Unit = {}
    private var onEnd : (Animator?) -> Unit = {}
    private var onCancel : (Animator?) -> Unit = {}
    private var onStart : (Animator?) -> Unit = {}

    fun start(func : (Animator?) -> Unit){ onStart = func }
    fun end(func : (Animator?) -> Unit){ onEnd = func }
    fun cancel(func : (Animator?) -> Unit){ onCancel = func }
    fun repeat(func : (Animator?) -> Unit){ onRepeat = func }
    override fun onAnimationRepeat(animation: Animator?) { onRepeat(animation) }
    override fun onAnimationEnd(animation: Animator?) { onEnd(animation) }
    override fun onAnimationCancel(animation: Animator?) { onCancel(animation)  }
    override fun onAnimationStart(animation: Animator?) {  onStart(animation)}

    /**
     * Example: get { end { f() } } yields a listener that runs f only when the animation ends.
     */
    companion object{ fun get(func : AnimatorListener.()-> Unit) : AnimatorListener { val listener = AnimatorListener(); listener.func(); return listener} }
}
