/*
 * Lets React Native pages record bury-point events. onElementClickBury passes three string fields
 * of the map straight to BuryPointApi.onElementClick. requestNativeStatistics builds a
 * BuryPointData for the event code, copies the attrs entries into it, adds any data
 * BuryPointApi.EventCodeData holds for that code, then submits it. A null map passes null for
 * every field.
 */
package com.priberix.pop.page.rn

import com.priberix.gacommon.log.GALog
import com.priberix.pop.business.databury.BuryPointApi
import com.priberix.pop.business.databury.BuryPointData
import com.priberix.pop.util.StringUtil
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.json.JSONException
import org.json.JSONObject

/**
 * 供rn页面使用的数据打点模块
 *
 */

class BuryRNModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    internal var logger = GALog(BuryRNModule::class.java)
    private const val MOUDULE_NAME = "BuryRNModule"
  }

  /**
   * React Native looks the module up by this name, so renaming it breaks the calls from the pages.
   */
  override fun getName() = MOUDULE_NAME

  /**
   * 页面跳转,模块跳转
   */
  @ReactMethod
  fun onElementClickBury(data: ReadableMap?) {
    logger.debug("onElementClickBury......." + data)
    BuryPointApi.onElementClick(data?.getString("targetUrl"),
        data?.getString("elementId"),
        data?.getString("elementName"))
  }

  /**
   * 在rn上传埋点直接调用接口
   */
  @ReactMethod
  fun requestNativeStatistics(data: ReadableMap?) {
    logger.debug(data.toString())
    val eventCode = data?.getString("eventCode")
    val attrs = data?.getString("attrs")
    var extraData: JSONObject? = null
    try {
      // A parse failure is only printed and is not reported back to the page.
      extraData = attrs?.let { JSONObject(it) }
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    // Each readable attrs entry is copied as a string attribute; a null attrs, or one that is not a
    // JSON object, leaves extraData null, so only the event code data below is added.
    val buryData = BuryPointData(eventCode).apply {
      extraData?.let {
        val iterator = it.keys()
        while (iterator.hasNext()) {
          val key = iterator.next()
          // Starts empty, so if getString fails the entry is skipped by the check below.
          var value: String? = ""
          try {
            value = it.getString(key)
          } catch (e: JSONException) {
            e.printStackTrace()
          }
          if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) continue
          put(key, value)
        }
      }
    }
    // Runs after the attrs are copied and before submit, so the event code data is part of what
    // gets submitted.
    addExtraData(eventCode, buryData)
    buryData.submit()
  }

  private fun addExtraData(eventCode: String?, buryPointData: BuryPointData?) {
    // Returns without change when eventCode has no entry or its entry is not a Map.
    val extra = BuryPointApi.EventCodeData[eventCode] as? Map<String, Any> ?: return
    buryPointData?.`$attrs`?.putAll(extra)
  }
}
