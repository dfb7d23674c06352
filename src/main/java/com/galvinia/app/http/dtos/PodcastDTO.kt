/*
 * Describes one podcast episode as Gson parses it from JSON, together with nested jump-time,
 * insertion and thumbnail DTOs. toEntity copies it into a persistence Podcast along with its
 * insertions, and isAudioValid checks that at least one audio quality URL is present. The class
 * also travels between Android components as a Parcelable. writeToParcel and the CREATOR's
 * createFromParcel share one field order, so adding a field means changing both in step.
 */
package com.galvinia.app.http.dtos

import android.os.Parcel
import android.os.Parcelable

import br.com.solnevel.playcast.manager.DownloadManager

import com.google.gson.annotations.SerializedName
import com.galvinia.app.persistence.models.Podcast
import com.galvinia.app.persistence.models.PodcastInsertionEntity
import com.galvinia.app.utils.PodcastUtils
import com.galvinia.app.utils.Utils

import java.util.Date
import java.util.UUID

data class PodcastDTO(
    @SerializedName("id")
    val id: Long = 0L,

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("audio_high")
    val audioHigh: String? = null,

    @SerializedName("audio_medium")
    val audioMedium: String? = null,

    @SerializedName("audio_low")
    val audioLow: String? = null,

    @SerializedName("audio_zip")
    val audioZip: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("episode")
    val episode: String? = null,

    @SerializedName("guests")
    val guests: String? = null,

    @SerializedName("subject")
    val themes: String? = null,

    @SerializedName("product")
    val productSlug: String? = null,

    @SerializedName("product_name")
    val productName: String? = null,

    @SerializedName("duration")
    val duration: Long = 0L,

    @SerializedName("published_at")
    val publishedAt: Date? = null,

    @SerializedName("jump-to-time")
    val jumpToTime: JumpTimeDTO? = null,

    @SerializedName("insertions")
    val insertions: List<PodcastInsertionDTO>? = null,

    @SerializedName("thumbnails")
    val thumbnails: ThumbnailDTO? = null

) : Parcelable {

    /**
     * Builds a fresh Podcast entity. Thumbnails and jump-time values are copied only when present,
     * leaving the entity's own values otherwise, and every time value goes through
     * Utils.getMsFromSeconds.
     */
    fun toEntity(): Podcast {
        val entity = Podcast().apply {
            this.setPodcastId(this@PodcastDTO.id)
            this.setUrl(this@PodcastDTO.url)
            this.setAudioHigh(this@PodcastDTO.audioHigh)
            this.setAudioMedium(this@PodcastDTO.audioMedium)
            this.setAudioLow(this@PodcastDTO.audioLow)
            this.setAudioZip(this@PodcastDTO.audioZip)
            this.setPodcastTitle(this@PodcastDTO.title)
            this.setEpisode(this@PodcastDTO.episode)
            this.setGuests(this@PodcastDTO.guests)
            this.setThemes(this@PodcastDTO.themes)
            this.setProductSlug(this@PodcastDTO.productSlug)
            this.setProductName(this@PodcastDTO.productName)
            this@PodcastDTO.thumbnails?.also {
                this.setImageSmall(it.imageSmall)
                this.setImageMedium(it.imageLarge)
                this.setImageLarge(it.imageLarge)
            }
            this.setDuration(Utils.getMsFromSeconds(this@PodcastDTO.duration))

            this@PodcastDTO.jumpToTime?.also {
                this.setJumpStartTime(Utils.getMsFromSeconds(it.startTime))
                this.setJumpEndTime(Utils.getMsFromSeconds(it.endTime))
            }

            // Empties the entity's insertion list first so it ends up holding exactly the DTO's
            // insertions; a null insertions list leaves it empty.
            this.getInsertions().clear()
            this@PodcastDTO.insertions?.forEach {
                val podcastInsertion = PodcastInsertionEntity().apply {
                    // Each insertion gets a new random UUID, so converting the same DTO twice
                    // yields insertions with different ids.
                    this.id = UUID.randomUUID().toString()
                    this.startTime = Utils.getMsFromSeconds(it.startTime)
                    this.endTime = Utils.getMsFromSeconds(it.endTime)
                    this.title = it.title
                    this.buttonTitle = it.buttonTitle
                    this.link = it.link
                    this.image = it.image
                }
                this.getInsertions().add(podcastInsertion)
            }

            this.setPublishedAt(this@PodcastDTO.publishedAt)
            // Set after every other field, so PodcastUtils.resolveAudio receives the fully
            // populated entity when the save path is generated with "cache".
            this.setFilePath(DownloadManager.generateSaveFilePath(PodcastUtils.resolveAudio(this), "cache"))
        }
        return entity
    }

    // Valid when at least one of the audio qualities is present
    fun isAudioValid(): Boolean {
        // audioZip is not considered. For example, audioHigh blank, audioMedium null and audioLow
        // set gives true, while all three blank or null gives false.
        return !(audioHigh.isNullOrBlank() && audioMedium.isNullOrBlank() && audioLow.isNullOrBlank())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the format createFromParcel reads back; the Date goes as a
     * Serializable and the nested DTOs go as Parcelables.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(url)
        dest.writeString(audioHigh)
        dest.writeString(audioMedium)
        dest.writeString(audioLow)
        dest.writeString(audioZip)
        dest.writeString(title)
        dest.writeString(episode)
        dest.writeString(guests)
        dest.writeString(themes)
        dest.writeString(productSlug)
        dest.writeString(productName)
        dest.writeLong(duration)
        dest.writeSerializable(publishedAt)
        dest.writeParcelable(jumpToTime, flags)
        // Writes a 1 or 0 marker so null stays distinct from an empty list. Two insertions write
        // 1, then 2, then each insertion's fields without a class name, because the reader calls
        // PodcastInsertionDTO.CREATOR directly.
        insertions?.also {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { insertion -> insertion.writeToParcel(dest, 0) }
        } ?: dest.writeInt(0)
        dest.writeParcelable(thumbnails, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PodcastDTO> = object : Parcelable.Creator<PodcastDTO> {
            override fun createFromParcel(parcel: Parcel): PodcastDTO {
                val id = parcel.readLong()
                val url = parcel.readString()
                val audioHigh = parcel.readString()
                val audioMedium = parcel.readString()
                val audioLow = parcel.readString()
                val audioZip = parcel.readString()
                val title = parcel.readString()
                val episode = parcel.readString()
                val guests = parcel.readString()
                val themes = parcel.readString()
                val productSlug = parcel.readString()
                val productName = parcel.readString()
                val duration = parcel.readLong()
                // readSerializable returns a plain Object that may be null, so it is cast to a
                // nullable Date.
                val publishedAt = parcel.readSerializable() as Date?
                val jumpToTime = parcel.readParcelable<JumpTimeDTO>(PodcastDTO::class.java.classLoader)

                // Mirrors the marker written by writeToParcel: nonzero means a size follows and
                // then exactly that many insertions, while zero restores null.
                val insertions = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val insertions = ArrayList<PodcastInsertionDTO>(size)
                    for (i in 0 until size) {
                        insertions.add(PodcastInsertionDTO.CREATOR.createFromParcel(parcel))
                    }
                    insertions
                } else {
                    null
                }

                // Thumbnails were written last, so they are read last, after the insertion block
                // has been fully consumed.
                val thumbnail = parcel.readParcelable<ThumbnailDTO>(PodcastDTO::class.java.classLoader)

                return PodcastDTO(id, url, audioHigh, audioMedium, audioLow, audioZip, title, episode, guests, themes, productSlug, productName, duration, publishedAt, jumpToTime, insertions, thumbnail)
            }

            // Returns an array of nulls of the requested size, as Parcelable array creation
            // expects.
            override fun newArray(size: Int): Array<PodcastDTO?> {
                return arrayOfNulls(size)
            }
        }
    }
}
