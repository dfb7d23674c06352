/*
 * Declares the HTTP endpoints for news, videos and podcasts as a Retrofit interface. Each method
 * returns an RxJava Observable of the parsed response, and no request is sent until that
 * Observable is subscribed. Paths are relative, so they resolve against the base URL the Retrofit
 * instance is built with.
 */
package com.galvinia.app.http.services;

import com.galvinia.app.http.dtos.GuestDTO;
import com.galvinia.app.http.dtos.NewsCategoryDTO;
import com.galvinia.app.http.dtos.NewsDTO;
import com.galvinia.app.http.dtos.NewsResponseDTO;
import com.galvinia.app.http.dtos.PodcastDTO;
import com.galvinia.app.http.dtos.PodcastDetailsDTO;
import com.galvinia.app.http.dtos.PodcastPlaylistDTO;
import com.galvinia.app.http.dtos.PodcastResponseDTO;
import com.galvinia.app.http.dtos.PodcastThemeDTO;
import com.galvinia.app.http.dtos.VideoPlaylistDTO;
import com.galvinia.app.http.dtos.VideoProduct;
import com.galvinia.app.http.dtos.VideoResponseDTO;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Date-time pattern with 24-hour hours and seconds. As an interface field it is implicitly
     * public, static and final.
     */
    String PODCAST_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //region News
    @GET("nerdnews-cat/")
    Observable<List<NewsCategoryDTO>> getNewsCategories();

    @GET("nerdnews/highlights")
    Observable<List<NewsDTO>> getNewsHighlights(@Query("category") String category);

    /**
     * The fixed paginated=true stays in the URL, and Retrofit appends format, page and category
     * after it.
     */
    @GET("nerdnews?paginated=true")
    Observable<NewsResponseDTO> getNewsPage(@Query("format") String format,
                                            @Query("page") int page,
                                            @Query("category") String category);

    @GET("nerdnews/{id}")
    Observable<NewsDTO> getNews(@Path("id") String id);

    /**
     * Same endpoint as getNewsPage, but filtered only by the search text in s.
     */
    @GET("nerdnews?paginated=true")
    Observable<NewsResponseDTO> searchNews(@Query("s") String query);
    //endregion

    //region Videos
    @GET("videocasts?paginated=true")
    Observable<VideoResponseDTO> getVideos(@Query("page") int page,
                                           @Query("product") VideoProduct product);

    @GET("videocasts?paginated=true")
    Observable<VideoResponseDTO> searchVideos(@Query("s") String query);

    @GET("videocasts/playlists/")
    Observable<List<VideoPlaylistDTO>> getVideoPlaylists();
    //endregion

    //region Podcasts
    @GET("nerdcasts?paginated=true")
    Observable<PodcastResponseDTO> getPodcasts(@Query("page") int page,
                                               @Query("after") String after);

    @GET("nerdcasts/{id}")
    Observable<PodcastDTO> getPodcast(@Path("id") String id);

    /**
     * Same path as getPodcast; the two differ only in the id type and the DTO the body is parsed
     * into.
     */
    @GET("nerdcasts/{id}")
    Observable<PodcastDetailsDTO> getPodcastDetails(@Path("id") long podcastId);

    @GET("nerdcasts/subjects/")
    Observable<List<PodcastThemeDTO>> getPodcastThemes();

    @GET("nerdcasts/guests/")
    Observable<List<GuestDTO>> getGuests();

    @GET("nerdcasts/playlists/")
    Observable<List<PodcastPlaylistDTO>> getPodcastPlaylists(@Query("after") String date);
    //endregion
}
