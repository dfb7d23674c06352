/*
 * Holds canned JSON bodies shaped like the API's podcast list, video list, episode detail and
 * paged episode replies, kept as string constants. Their field types differ between formats: the
 * older list entries use strings for times, while the paged reply uses numbers and an offset
 * date-time.
 */
package com.galvinia.app.http.fake;

public class FakeResponses {
    /**
     * A one-element array. The entry has an id, a url and a space-separated published_at, plus
     * empty strings for durationInSeconds, episode and image. Its insertion object holds only
     * empty strings, including start-time and end-time.
     */
    public final static String PODCAST_LIST = "[{\"id\":137150,\"url\":\"http://dev.podcast-site.example/podcast/a-ciencia-do-aprendizado/\",\"published_at\":\"2016-05-13 10:52:01\",\"durationInSeconds\":\"\",\"title\":\"A Ciência do Aprendizado\",\"episode\":\"\",\"image\":\"\",\"insertion\":{\"title\":\"\",\"image\":\"\",\"link\":\"\",\"button-title\":\"\",\"start-time\":\"\",\"end-time\":\"\"}}]";

    /**
     * A one-element array with the same shape as a podcast list entry, but with no duration or
     * insertion fields.
     */
    public static final String VIDEOS_LIST = "[{\"id\":137174,\"url\":\"http://dev.podcast-site.example/videocast/NERDOFFICE-s03e45/\",\"published_at\":\"2016-05-17 10:45:04\",\"title\":\"NerdOffice S03E45\",\"episode\":\"\",\"image\":\"\"}]";

    /**
     * A single object rather than an array. It has a description with escaped newlines, a numeric
     * jump-to-time range, two ads, three guests with name, twitter and image, an editor object,
     * and empty strings for cacete-de-agulha, fan-art and comments.
     */
    public static final String PODCAST_DETAIL = "{\"description\":\"Hoje Fulano Silva, Beltrano, Ciclano Costa, Host Tres, Maria Souza e Joao Lima falam sobre uma série que é bem maior por dentro!\\n\\nOuça como essa história que já dura mais de 50 anos começou, entenda o que são as regenerações, escolha o seu companion e allons-y!\",\"jump-to-time\":{\"start-time\":123,\"end-time\":200},\"ads\":[{\"title\":\"NERDSTORE\",\"description\":\"Novas camisetas na Nerdstore!\",\"image\":\"http://store-images.example/arquivos/home50_06.jpg\",\"button-text\":\"Ver mais na Nerdstore\",\"link\":\"http://www.store.example\"},{\"title\":\"HALLOWEEN\",\"description\":\"Semana Halloween terror!\",\"image\":\"https://podcast-site.example/wp-content/uploads/halloween_destaque.jpg\",\"button-text\":\"Ver mais na Nerdstore\",\"link\":\"https://podcast-site.example/nerdnews/informe-publicitario/promocao-nerdstore-semana-halloween-terror/\"}],\"guests\":[{\"name\":\"Host Um\",\"twitter\":\"@host_um\",\"image\":\"https://images.example/host_um_400x400.jpeg\"},{\"name\":\"Host Dois\",\"twitter\":\"@host_dois\",\"image\":\"https://images.example/host_dois_400x400.jpg\"},{\"name\":\"Host Tres\",\"twitter\":\"@host_tres\",\"image\":\"https://images.example/host_tres_400x400.jpg\"}],\"cacete-de-agulha\":\"\",\"fan-art\":\"\",\"editor\":{\"name\":\"Estúdio Exemplo Podcast\",\"link\":\"http://editor.example\"},\"comments\":\"\"}";

    /**
     * A paged envelope with one episode under data, plus per_page, page, count, pages, offset and
     * null order fields. The episode carries three audio URLs and a zip, a numeric duration,
     * guests as one comma-separated string, and size-keyed thumbnails. It also has six insertions
     * with numeric start-time and end-time that all share one id.
     */
    public final static String NEW_PODCAST = "{\"data\":[{\"id\":375719,\"audio_high\":\"https://audio.podcast-site.example/nerdcast_697_biritas.mp3\",\"audio_low\":\"https://audio.podcast-site.example/nerdcast_697_biritas_low.mp3\",\"audio_medium\":\"https://audio.podcast-site.example/nerdcast_697_biritas_med.mp3\",\"audio_zip\":\"https://audio.podcast-site.example/nerdcast_697_biritas.zip\",\"duration\":4965,\"episode\":\"697\",\"guests\":\"Ana,Carlos Souza,Pedro\",\"image\":\"https://podcast-site.example/wp-content/uploads/2019/10/NC_697-760x428.jpg\",\"insertions\":[{\"button-title\":\"\",\"end-time\":633,\"id\":19783309,\"image\":\"https://podcast-site.example/wp-content/uploads/2019/10/art1.jpg\",\"link\":\"\",\"start-time\":615,\"title\":\"\"},{\"button-title\":\"\",\"end-time\":647,\"id\":19783309,\"image\":\"https://podcast-site.example/wp-content/uploads/2019/10/art2.jpg\",\"link\":\"\",\"start-time\":634,\"title\":\"\"},{\"button-title\":\"\",\"end-time\":658,\"id\":19783309,\"image\":\"https://podcast-site.example/wp-content/uploads/2019/10/art3.jpg\",\"link\":\"\",\"start-time\":648,\"title\":\"\"},{\"button-title\":\"\",\"end-time\":2076,\"id\":19783309,\"image\":\"https://podcast-site.example/wp-content/uploads/2019/10/jn-na-mao-do-palhaco.jpg\",\"link\":\"\",\"start-time\":2016,\"title\":\"\"},{\"button-title\":\"\",\"end-time\":2770,\"id\":19783309,\"image\":\"https://podcast-site.example/wp-content/uploads/2019/10/bolovo.jpg\",\"link\":\"\",\"start-time\":2747,\"title\":\"\"},{\"button-title\":\"\",\"end-time\":3974,\"id\":19783309,\"image\":\"https://podcast-site.example/wp-content/uploads/2019/10/limao.jpg\",\"link\":\"\",\"start-time\":3940,\"title\":\"\"}],\"jump-to-time\":{\"end-time\":1401,\"start-time\":583},\"product\":\"nerdcast\",\"product_name\":\"NerdCast\",\"published_at\":\"2019-10-26T11:01:00-03:00\",\"subject\":\"Comportamento\",\"thumbnails\":{\"img-16x9-1210x544\":\"https://podcast-site.example/wp-content/uploads/2019/10/NC_697.jpg\",\"img-16x9-760x428\":\"https://podcast-site.example/wp-content/uploads/2019/10/NC_697-760x428.jpg\",\"img-4x3-355x266\":\"https://podcast-site.example/wp-content/uploads/2019/10/NC_697-355x266.jpg\"},\"title\":\"Teste\",\"url\":\"https://podcast-site.example/nerdcast/bota-uma-cachaca-ai/\"}],\"per_page\":10,\"page\":1,\"count\":1,\"pages\":0,\"offset\":0,\"order\":null,\"orderby\":null}";

}
