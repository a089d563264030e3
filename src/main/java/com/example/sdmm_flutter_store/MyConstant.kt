/*
 * Holds the string channel names as shared companion values.
 */
package com.example.sdmm_flutter_store

class MyConstant{
    companion object{

        val GET_METAINFO_CHANNEL = "id_verify/aliyun/get_metainfo"
        val GET_ID_VERTIFY_CHANNEL = "NativeCommunication"
        val GET_BLUETOOTH_EVENT_CHANNEL = "NativeCommunicationEvent"

    }

}
