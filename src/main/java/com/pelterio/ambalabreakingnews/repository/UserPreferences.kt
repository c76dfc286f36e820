/*
 * Stores the push-token flag, the device id and the notification setting in one private
 * SharedPreferences file. A single editor is created at construction and reused by every write,
 * and each write commits synchronously. Reads return false or an empty id when nothing has been
 * saved.
 */
package com.pelterio.ambalabreakingnews.repository

import android.content.Context
import android.content.SharedPreferences

internal const val PREFS_FILE_NAME = "AmbalaNews"


internal const val TOKEN_SEND="is token"

internal const val ID="id"

internal const val NOTY="noty"

private const val TITLE="title"

private const val BODY="body"

class UserPreferences(context:Context) {

    private val sharedPreferences: SharedPreferences
    private val mEditor: SharedPreferences.Editor

    /**
     * Removes every key in the file, including ID and NOTY, and writes at once.
     */
    fun clearPrefs(){
        mEditor.clear()
        mEditor.commit()
    }

    /**
     * Reads false until a value has been saved.
     */
    var token:Boolean
        get() {
            return sharedPreferences.getBoolean(TOKEN_SEND,false)
        }
        set(value) {
            mEditor.putBoolean(TOKEN_SEND,value)
            mEditor.commit()
            mEditor.apply()
        }

    fun saveDeviceId(deviceId:String){
        mEditor.putString(ID,deviceId)
        mEditor.commit()
        mEditor.apply()
    }

    fun setNoty(b:Boolean) {
        mEditor.putBoolean(NOTY,b)
        mEditor.commit()
        mEditor.apply()
    }

    val noti:Boolean
        get() {
        return sharedPreferences.getBoolean(NOTY,false)
    }

    val id:String
        get() {
        return sharedPreferences.getString(ID,"").toString()
    }




    /**
     * The editor is made once here, so all setters share the same pending edits.
     */
    init {
        sharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
        mEditor = sharedPreferences.edit()
    }
}
