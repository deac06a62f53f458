package com.lanrirel.Dota2MatchTicker.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Application tables
 */
public abstract class Tables {
    /**
     * Application authority
     */
    public static final String AUTHORITY = "com.lanrirel.dota2matchticker";
    /**
     * Application base uri
     */
    public static final Uri BASE_URI = new Uri.Builder().authority(AUTHORITY).scheme(ContentResolver.SCHEME_CONTENT).build();

    /**
     * Enums for type of match
     */
    public enum MatchType {
        /**
         * Values for Match.COLUMN_TYPE, a column declared INTEGER in Match.TYPES. Rows already
         * stored keep their values after a change here until the version in OpenHelper is raised,
         * because only onUpgrade clears the tables.
         */
        LIVE,
        UPCOMING,
        RECENT
    }

    /**
     * Data source
     */
    public enum DataSource {
        /**
         * Values for COLUMN_SOURCE, which is declared INTEGER in every table except Images. Images
         * does not extend BaseMatchTickerTable and has no source column.
         */
        GG,
        JD
    }

    /**
     * Maps each stream kind to the collection URI of the table that holds its rows.
     */
    public enum StreamSource {
        /**
         * VOD and DOTA2VODS share the Vods table, so rows of both kinds land in one table. The URI
         * alone does not tell them apart.
         */
        VOD(Vods.CONTENT_URI),
        DOTA2VODS(Vods.CONTENT_URI),
        STREAM(LiveStreams.CONTENT_URI);

        /**
         * Set once in the constructor and never reassigned.
         */
        private Uri mUri;

        /**
         * Enum constructors run while StreamSource is initialised. They read Vods and LiveStreams
         * CONTENT_URI, and those classes initialise first without referring back to StreamSource,
         * so mUri is never null.
         */
        private StreamSource(Uri uri) {
            mUri = uri;
        }

        /**
         * Returns the collection URI, not a row URI. Insert and the table-wide delete and update
         * accept only this form; appending "/<id>" works for query alone.
         */
        public Uri getTableUri() {
            return mUri;
        }
    }

    /**
     * Predefined values for all tables
     */
    public static abstract class BaseMatchTickerTable implements BaseColumns {
        /**
         * Source of data
         * <p>
         * Type: {@link Integer}
         * </p>
         *
         * @see DataSource
         */
        public static final String COLUMN_SOURCE = "source";

        /**
         * Sorted order
         * <p>
         * Type: {@link Integer}
         * </p>
         */
        public static final String COLUMN_ORDER = "sorted_order";

    }

    /**
     * Match table holds Match information.
     * <p>
     * The table holds:
     * </p>
     * <ul>
     * <li>{@link Match#COLUMN_TYPE}</li>
     * <li>{@link Match#COLUMN_URL}</li>
     * <li>{@link Match#COLUMN_EVENT_NAME}</li>
     * <li>{@link Match#COLUMN_FIRST_TEAM_NAME}</li>
     * <li>{@link Match#COLUMN_FIRST_TEAM_COUNTRY_CODE}</li>
     * <li>{@link Match#COLUMN_SECOND_TEAM_NAME}</li>
     * <li>{@link Match#COLUMN_SECOND_TEAM_COUNTRY_CODE}</li>
     * <li>{@link Match#COLUMN_MATCH_VALUE}</li>
     * </ul>
     */
    public static abstract class Match extends BaseMatchTickerTable {
        /**
         * Table name
         */
        public static final String TABLE = "Match";

        /**
         * Match table content uri
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        /**
         * Url to match page.
         * <p>
         * May be used for link sharing.
         * </p>
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_URL = "url";

        /**
         * Type of match to be held
         * <p>
         * Type: {@link MatchType}
         * </p>
         */
        public static final String COLUMN_TYPE = "type";

        /**
         * Holds event name
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_EVENT_NAME = "event_name";

        /**
         * Holds first team name
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_FIRST_TEAM_NAME = "first_team_name";

        /**
         * Holds first team country code
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_FIRST_TEAM_COUNTRY_CODE = "first_team_country_code";

        /**
         * Holds second team name
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_SECOND_TEAM_NAME = "second_team_name";

        /**
         * Holds second team country code
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_SECOND_TEAM_COUNTRY_CODE = "second_team_country_code";

        /**
         * Holds match value.
         * <p>
         * If {@link Match#COLUMN_TYPE} is {@link MatchType#RECENT} field holds match score.
         * Otherwise returns countdown.
         * </p>
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_MATCH_VALUE = "match_value";

        /**
         * Holds flag to check if this match is waiting for notification
         * <p>
         * Type: {@link Boolean}
         * </p>
         */
        public static final String COLUMN_NOTIFICATION_REGISTRED = "notification_registred";

        /**
         * Match table columns
         */
        public static final String[] COLUMNS = new String[]{_ID, COLUMN_TYPE, COLUMN_SOURCE, COLUMN_URL,
                COLUMN_EVENT_NAME, COLUMN_FIRST_TEAM_NAME, COLUMN_FIRST_TEAM_COUNTRY_CODE, COLUMN_SECOND_TEAM_NAME,
                COLUMN_SECOND_TEAM_COUNTRY_CODE, COLUMN_MATCH_VALUE, COLUMN_ORDER, COLUMN_NOTIFICATION_REGISTRED};

        /**
         * Match table table type
         */
        public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY", "INTEGER", "INTEGER", "TEXT",
                "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER"};
    }

    /**
     * News table holds news information.
     * <p>
     * The table holds:
     * </p>
     * <ul>
     * <li>{@link News#COLUMN_TITLE}</li>
     * <li>{@link News#COLUMN_URL}</li>
     * <li>{@link News#COLUMN_DATE}</li>
     * <li>{@link News#COLUMN_COMMENTS_NUMBER}</li>
     * </ul>
     */
    public static abstract class News extends BaseMatchTickerTable {
        /**
         * Table name
         */
        public static final String TABLE = "News";

        /**
         * News table content uri
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        /**
         * Url to news page.
         * <p>
         * May be used for link sharing.
         * </p>
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_URL = "url";

        /**
         * Title for news
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_TITLE = "title";

        /**
         * Date added for news
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_DATE = "date";

        /**
         * Comments number for news
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_COMMENTS_NUMBER = "comments_number";

        /**
         * News table table columns
         */
        public static final String[] COLUMNS = new String[]{_ID, COLUMN_DATE, COLUMN_TITLE, COLUMN_URL,
                COLUMN_COMMENTS_NUMBER, COLUMN_SOURCE, COLUMN_ORDER};

        /**
         * News table table type
         */
        public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY", "TEXT",
                "TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER"};

    }

    /**
     * LiveStreams table holds live streams information.
     * <p>
     * The table holds:
     * </p>
     * <ul>
     * <li>{@link LiveStreams#COLUMN_URL}</li>
     * <li>{@link LiveStreams#COLUMN_IMAGE_URL}</li>
     * <li>{@link LiveStreams#COLUMN_STREAM_NAME}</li>
     * <li>{@link LiveStreams#COLUMN_STREAMER_TITLE}</li>
     * <li>{@link LiveStreams#COLUMN_STREAMING_TIME}</li>
     * </ul>
     */
    public static abstract class LiveStreams extends BaseMatchTickerTable {
        /**
         * Table name
         */
        public static final String TABLE = "LiveStreams";

        /**
         * LiveStreams content uri
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        /**
         * Url to live stream page.
         * <p>
         * May be used for link sharing.
         * </p>
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_URL = "url";

        /**
         * Url to small streamer image.
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_IMAGE_URL = "image_url";

        /**
         * Stream name
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_STREAM_NAME = "stream_name";

        /**
         * Streamer title
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_STREAMER_TITLE = "streamer_title";

        /**
         * Streaming time
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_STREAMING_TIME = "streaming_time";

        /**
         * Number of viewers
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_NUMBER_OF_VIEWERS = "number_of_viewers";

        /**
         * LiveStreams table columns
         */
        public static final String[] COLUMNS = new String[]{_ID, COLUMN_SOURCE,
                COLUMN_ORDER, COLUMN_URL, COLUMN_IMAGE_URL, COLUMN_STREAM_NAME, COLUMN_STREAMER_TITLE,
                COLUMN_STREAMING_TIME, COLUMN_NUMBER_OF_VIEWERS};

        /**
         * LiveStreams table types
         */
        public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY", "INTEGER",
                "INTEGER", "TEXT", "TEXT", "TEXT", "TEXT",
                "TEXT", "TEXT"};
    }

    /**
     * Rating table holds team rating information.
     * <p>
     * The table holds:
     * </p>
     * <ul>
     * <li>{@link Rating#COLUMN_URL}</li>
     * <li>{@link Rating#COLUMN_IMAGE_URL}</li>
     * <li>{@link Rating#COLUMN_TEAM_PLACE}</li>
     * <li>{@link Rating#COLUMN_TEAM_NAME}</li>
     * <li>{@link Rating#COLUMN_RATING}</li>
     * <li>{@link Rating#COLUMN_STATISTIC}</li>
     * <li>{@link Rating#COLUMN_STATISTIC_PERCENT}</li>
     * </ul>
     */
    public static abstract class Rating extends BaseMatchTickerTable {
        /**
         * Table name
         */
        public static final String TABLE = "Rating";

        /**
         * Rating content uri
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        /**
         * Url to team page.
         * <p>
         * May be used for link sharing.
         * </p>
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_URL = "url";

        /**
         * Url to team image.
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_IMAGE_URL = "image_url";

        /**
         * Team place.
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_TEAM_PLACE = "team_place";


        /**
         * Team name.
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_TEAM_NAME = "team_name";

        /**
         * Rating
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_RATING = "rating";

        /**
         * Team statistic
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_STATISTIC = "statistic";


        /**
         * Team statistic percent
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_STATISTIC_PERCENT = "statistic_percent";

        /**
         * Rating table columns
         */
        public static final String[] COLUMNS = new String[]{_ID, COLUMN_SOURCE,
                COLUMN_ORDER, COLUMN_TEAM_NAME, COLUMN_TEAM_PLACE, COLUMN_URL, COLUMN_IMAGE_URL,
                COLUMN_STATISTIC, COLUMN_STATISTIC_PERCENT, COLUMN_RATING};

        /**
         * Rating table table type
         */
        public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY", "INTEGER", "INTEGER",
                "TEXT", "TEXT", "TEXT",
                "TEXT", "TEXT", "TEXT", "TEXT"};
    }

    /**
     * Vods table holds vods information.
     * <p>
     * The table holds:
     * </p>
     * <ul>
     * <li>{@link Vods#COLUMN_URL}</li>
     * <li>{@link Vods#COLUMN_STREAM_NAME}</li>
     * <li>{@link Vods#COLUMN_TRANSLATION_NAME}</li>
     * <li>{@link Vods#COLUMN_LIKES_NUMBER}</li>
     * <li>{@link Vods#COLUMN_COMMENTS_NUMBER}</li>
     * <li>{@link Vods#COLUMN_VIEWS_NUMBER}</li>
     * <li>{@link Vods#COLUMN_GAME_TYPE}</li>
     * <li>{@link Vods#COLUMN_DATE}</li>
     * </ul>
     */
    public static abstract class Vods extends BaseMatchTickerTable {
        /**
         * Table name
         */
        public static final String TABLE = "Vods";

        /**
         * Vods content uri
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        /**
         * Url to vod page.
         * <p>
         * May be used for link sharing.
         * </p>
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_URL = "url";

        /**
         * Stream name
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_STREAM_NAME = "stream_name";

        /**
         * Translation name
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_TRANSLATION_NAME = "translation_name";

        /**
         * Likes number
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_LIKES_NUMBER = "likes_number";


        /**
         * Comments number.
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_COMMENTS_NUMBER = "comments_number";

        /**
         * Number of views
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_VIEWS_NUMBER = "views_number";

        /**
         * Game type
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_GAME_TYPE = "game_type";

        /**
         * Date added
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_DATE = "date";


        /**
         * Vods table columns
         */
        public static final String[] COLUMNS = new String[]{_ID, COLUMN_SOURCE, COLUMN_ORDER,
                COLUMN_URL, COLUMN_STREAM_NAME, COLUMN_TRANSLATION_NAME,
                COLUMN_LIKES_NUMBER, COLUMN_COMMENTS_NUMBER, COLUMN_VIEWS_NUMBER,
                COLUMN_GAME_TYPE, COLUMN_DATE};

        /**
         * Vods table types
         */
        public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY", "INTEGER", "INTEGER", "TEXT", "TEXT",
                "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"};
    }

    /**
     * Images table holds images information.
     * <p>
     * The table holds:
     * </p>
     * <ul>
     * <li>{@link Images#COLUMN_URL}</li>
     * <li>{@link Images#COLUMN_LAST_ACCESS_TIME}</li>
     * </ul>
     */
    public static abstract class Images implements BaseColumns {
        /**
         * Table name
         */
        public static final String TABLE = "Images";

        /**
         * Images content uri
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);

        /**
         * Url to picture.
         * <p>
         * May be used for link sharing.
         * </p>
         * <p>
         * Type: {@link String}
         * </p>
         */
        public static final String COLUMN_URL = "url";

        /**
         * Last access time.
         * <p>
         * Type: {@link Long}
         * </p>
         */
        public static final String COLUMN_LAST_ACCESS_TIME = "last_access_time";

        /**
         * Images table columns
         */
        public static final String[] COLUMNS = new String[]{_ID, COLUMN_LAST_ACCESS_TIME, COLUMN_URL};

        /**
         * Images table types
         */
        public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY", "INTEGER", "TEXT"};
    }
}
