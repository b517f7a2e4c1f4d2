/*
 * Full-size overlay that shows a 50dp loading image in its center and starts hidden. showLoading
 * and dismissLoading post their visibility change to the view's queue, so the changes run on the
 * UI thread in the order they were called. showLoading also decides whether a tap hides the
 * overlay.
 */
package com.priberix.pop.view.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.priberix.pop.R
import com.priberix.pop.util.AndroidUtil

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var netImageView: NetImageView? = null

    init {
        dismissLoading()
        this.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        netImageView = NetImageView(getContext())
        netImageView?.setImageUrl(true, R.drawable.loading)
        val layoutParams = FrameLayout.LayoutParams(AndroidUtil.dip2px(context, 50),
                AndroidUtil.dip2px(context, 50))
        layoutParams.gravity = Gravity.CENTER
        netImageView?.layoutParams = layoutParams
        addView(netImageView)
    }

    fun showLoading(touchDismiss: Boolean) {
        post {
            visibility = View.VISIBLE
            if (touchDismiss) {
                setOnClickListener { dismissLoading() }
            } else {
                // Clearing the listener when false removes one set by an earlier call with true.
                setOnClickListener(null)
            }
        }
    }

    fun dismissLoading() {
        post {
            visibility = View.GONE
        }
    }
}
