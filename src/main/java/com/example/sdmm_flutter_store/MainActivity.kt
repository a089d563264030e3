/*
 * The Flutter host. Dart calls arrive on the GET_ID_VERTIFY_CHANNEL method channel under the Java
 * method names of BlueToothFactory, Xp365BPrinterManager and VoiceRelatedFactory, with arguments
 * under their parameter names; Bluetooth events go back on GET_BLUETOOTH_EVENT_CHANNEL.
 */
package com.example.sdmm_flutter_store

import com.example.sdmm_flutter_store.bluetooth.BlueToothFactory
import com.example.sdmm_flutter_store.bluetooth.Xp365BPrinterManager
import com.example.sdmm_flutter_store.utils.PrintUtil
import com.example.sdmm_flutter_store.voice_releated.VoiceRelatedFactory
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * Android host for the Flutter engine. The work behind the channels is done by singleton factories
 * reached through getInstance.
 */
class MainActivity : FlutterActivity() {

    /**
     * super runs first so the engine is configured. Both factories get this activity before any
     * handler exists, so no call can reach them without it.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        BlueToothFactory.getInstance().initActivity(this)
        VoiceRelatedFactory.getInstance().initActivity(this)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Branches that return either answer the result themselves or pass it to the factory.
        // Matched branches that don't return are answered with success(null) below, and unknown
        // names get notImplemented.
        MethodChannel(messenger, MyConstant.GET_ID_VERTIFY_CHANNEL).setMethodCallHandler { call, result ->
            val blueTooth = BlueToothFactory.getInstance()
            val voice = VoiceRelatedFactory.getInstance()
            // Numeric arguments are read as Number and converted with toInt, so both Integer and
            // Long from Dart work. A missing sysId, speed or pitch makes !! throw before any
            // answer is sent. printLabel gets the whole argument map rather than one named
            // argument.
            when (call.method) {
                "initBlueTooth" -> blueTooth.initBlueTooth()
                "setBluetooth" -> blueTooth.setBluetooth()
                "unRegister" -> blueTooth.unRegister()
                "checkBlueToothStatus" -> return@setMethodCallHandler blueTooth.checkBlueToothStatus(result)
                "androidCancelBlueDiscovery" -> blueTooth.androidCancelBlueDiscovery()
                "androidUnRegisterReceiver" -> blueTooth.androidUnRegisterReceiver()
                "androidResetBlueTooth" -> blueTooth.androidResetBlueTooth()
                "getAvaliableList" -> return@setMethodCallHandler blueTooth.getAvaliableList(result)
                "androidGetAllBleList" -> return@setMethodCallHandler blueTooth.androidGetAllBleList(result)
                "androidGetNoBleList" -> return@setMethodCallHandler blueTooth.androidGetNoBleList(result)
                "androidConnectBle" -> return@setMethodCallHandler blueTooth.androidConnectBle(call.argument("connectKey"), result)
                "androidDisConnectBle" -> return@setMethodCallHandler blueTooth.androidDisConnectBle(result)
                "androidPrintBound" -> return@setMethodCallHandler result.success(blueTooth.androidPrintBound(call.argument("order")))
                "androidPrintBitmap" -> return@setMethodCallHandler blueTooth.androidPrintBitmap(result,
                        PrintUtil.byteArrayToBitmap(call.argument("bitmap")), call.argument<Number>("sysId")!!.toInt())
                "printLabel" -> return@setMethodCallHandler Xp365BPrinterManager.getInstance().printLabel(call.arguments(), result)
                "startSpeak" -> voice.startSpeak(call.argument("message"))
                "setVoicer" -> voice.setVoicer(call.argument("per"))
                "setSpeed" -> voice.setSpeed(call.argument<Number>("speed")!!.toInt())
                "setPitch" -> voice.setPitch(call.argument<Number>("pitch")!!.toInt())
                "stopSpeak" -> voice.stopSpeak()
                "onDispose" -> voice.onDispose()
                else -> return@setMethodCallHandler result.notImplemented()
            }
            // Reached only by the branches that don't return, after their factory call finishes on
            // this thread.
            result.success(null)
        }
        // Events flow only after Dart listens, because onListen is what hands the sink to
        // BlueToothFactory.
        EventChannel(messenger, MyConstant.GET_BLUETOOTH_EVENT_CHANNEL).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                BlueToothFactory.getInstance().initEventSink(events)
            }

            // Cancelling leaves the factory's sink as it was.
            override fun onCancel(arguments: Any?) {
            }
        })
    }

    /**
     * Unregisters Bluetooth and disposes speech before the activity itself is torn down.
     */
    override fun onDestroy() {
        BlueToothFactory.getInstance().unRegister()
        VoiceRelatedFactory.getInstance().onDispose()
        super.onDestroy()
    }
}
