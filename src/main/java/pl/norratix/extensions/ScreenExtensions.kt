/*
 * Toast and string-lookup helpers for Magellan screens and their views. The view helpers silently
 * show nothing when the view has no context. Each Screen helper casts the screen's view to
 * BaseScreenView and delegates, so it throws when the view is absent or of another type.
 */
package pl.norratix.extensions

import android.view.LayoutInflater
import android.widget.Toast
import com.wealthfront.magellan.BaseScreenView
import com.wealthfront.magellan.Screen

val BaseScreenView<*>.inflater:LayoutInflater get() = LayoutInflater.from(context)

fun BaseScreenView<*>.toast(text:String){
    context?.let { Toast.makeText(it,text, Toast.LENGTH_SHORT).show() }
}

fun BaseScreenView<*>.toast(resId: Int){
    context?.let { Toast.makeText(it,string(resId), Toast.LENGTH_SHORT).show() }
}

fun BaseScreenView<*>.longToast(text:String){
    context?.let { Toast.makeText(it,text, Toast.LENGTH_LONG).show() }
}

fun BaseScreenView<*>.longToast(resId: Int){
    context?.let { Toast.makeText(it,string(resId), Toast.LENGTH_LONG).show() }
}

fun Screen<*>.toast(text:String) = (view as BaseScreenView<*>).toast(text)
fun Screen<*>.toast(resId: Int) = (view as BaseScreenView<*>).toast(resId)
fun Screen<*>.longToast(text:String) = (view as BaseScreenView<*>).longToast(text)
fun Screen<*>.longToast(resId: Int) = (view as BaseScreenView<*>).longToast(resId)
/**
 * getString's result is asserted non-null, and an unknown resource id throws from getString
 * itself.
 */
fun Screen<*>.string(resId: Int) = (view as BaseScreenView<*>).context.getString(resId)!!
