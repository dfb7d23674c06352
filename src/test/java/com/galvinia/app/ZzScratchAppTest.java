package com.galvinia.app;

import com.galvinia.app.http.dtos.PodcastDTO;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import java.util.Collections;
import org.junit.Test;

public class ZzScratchAppTest extends AppTestCase {
    @Test
    public void scratch() {
        PodcastHandler.syncLocalPodcasts();
        Podcast p = DataManager.getData().findByKey(Podcast.class, 1003L).blockingGet();
        PodcastDTO dto = new PodcastDTO(1003L, null, "http://a/b.mp3", null, null, null, "NEW TITLE", "1", null, null, null, null, 100L, null, null, null, null);
        PodcastHandler.upsertPodcasts(Collections.singletonList(dto), null);
        Podcast s = DataManager.getData().select(Podcast.class).where(Podcast.PODCAST_ID.eq(1003L)).get().first();
        System.out.println("SCRATCH select same=" + (p == s) + " " + s.getPodcastTitle() + " / cached " + p.getPodcastTitle());
    }
}
