/*
 * Maps the video product keys in Gson JSON to enum constants, each carrying a label string
 * resource and a color resource. getDisplayName turns the label into colored text, and toString
 * returns the JSON key by reading the constant's SerializedName annotation through reflection.
 */
package com.galvinia.app.http.dtos

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.galvinia.app.R

enum class VideoProduct (@StringRes val textRes: Int, @ColorRes val colorRes: Int) {
    @SerializedName("nerdoffice")
    NERDOFFICE(
        textRes = R.string.label_nerd_office,
        colorRes = R.color.nerdoffice,
    ),
    @SerializedName("nerdplayer")
    NERDPLAYER(
        textRes = R.string.label_nerd_player,
        colorRes = R.color.nerdplayer,
    ),
    @SerializedName("sr-k")
    SRK(
        textRes = R.string.label_srk,
        colorRes = R.color.galvinia,
    ),
    @SerializedName("nerdologia")
    NERDOLOGIA(
        textRes = R.string.label_nerdologia,
        colorRes = R.color.galvinia,
    );

    fun getDisplayName(context: Context): CharSequence {
        return SpannableString(context.getString(textRes)).apply {
            // The span runs from 0 to length, so the whole label gets the color;
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge uncolored.
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    // Returns the Gson serialized name of the constant, if it has one
    override fun toString(): String {
        try {
            // Enum constants are public static fields named after the constant, so getField(name)
            // finds them; for SRK this yields "sr-k".
            val field = javaClass.getField(this.name)
            for (annotation in field.annotations) {
                if (annotation is SerializedName) {
                    return annotation.value
                }
            }
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        }
        // Reached only for a constant without SerializedName, giving the plain constant name.
        return super.toString()
    }

}
