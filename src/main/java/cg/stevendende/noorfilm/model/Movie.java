/*
 * A mutable movie record filled through setters and passed between Android components as a
 * Parcelable. The Parcel constructor reads values in exactly the order writeToParcel writes them,
 * and CREATOR rebuilds instances from that stream. runtime, tagline and countries are not written
 * to the parcel, so they come back as 0 or null after a round trip; every other field is carried.
 */
package cg.stevendende.noorfilm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Movie implements Parcelable {
    private String title;
    private String originalTitle;
    private String overview;
    private boolean adult;
    private String genres;
    private String poster;
    private String backdrop;
    private float rating;
    private long timestamp;
    private long lastModified;
    private long releaseTime;
    private long updateTime;
    private float popularity;
    private String releaseDateText;
    private String trailer;
    private String youtubeKey;
    /**
     * Defaults to 0 until set, so getMovieDbId returns "0" for a movie whose id was never
     * assigned.
     */
    private long movieId = 0;
    private boolean played;
    private String director;
    private int count;
    private int sortOrder;
    private String crew;
    private String ratingText;
    private String lang;
    private boolean inWatchlist;
    /**
     * Public and without accessors; it is read and written directly and still travels through the
     * parcel.
     */
    public boolean isFavorite = false;
    private boolean isNew;
    private int runtime;
    private String tagline;
    private String countries;

    public void setPopularity(float popularity) {

        this.popularity = popularity;
    }

    public void setCount(long count) {
        // Narrowed from long to int, so values above Integer.MAX_VALUE wrap: 3,000,000,000 becomes
        // -1,294,967,296.
        this.count = (int) count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setReleaseDateText(String releaseDateText) {

        this.releaseDateText = releaseDateText;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isPlayed() {
        return played;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public String getReleaseDateText() {
        return releaseDateText;
    }

    public void setLastModified(long l) {
        this.lastModified = l;
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public int getCount() {
        return count;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPopularity() {
        return popularity;
    }

    public void setUpdateTime(long l) {
        this.updateTime = l;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public float getRating() {
        return rating;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getTitle() {
        return title;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public String getOverview() {
        return overview;
    }

    public void setCrew(String crew) {
        this.crew = crew;
    }

    public String getGenres() {
        return genres;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public String getPoster() {
        return poster;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public long getMovieId() {
        return movieId;
    }

    public String getMovieDbId() {
        // Gives the id as decimal text, for example 550 becomes "550".
        return String.valueOf(movieId);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getTagline() {
        return tagline;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }


    public long getLastModified() {
        return lastModified;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isInWatchlist() {
        return inWatchlist;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Movie() {
        super();
    }

    /**
     * Fields are read in the same sequence writeToParcel writes them, and each boolean is one byte
     * where any non-zero value means true. Adding, removing or reordering a field on one side only
     * misaligns every value read after it.
     */
    protected Movie(Parcel in) {
        title = in.readString();
        originalTitle = in.readString();
        overview = in.readString();
        adult = in.readByte() != 0;
        genres = in.readString();
        director = in.readString();
        poster = in.readString();
        backdrop = in.readString();
        trailer = in.readString();
        rating = in.readFloat();
        timestamp = in.readLong();
        popularity = in.readFloat();
        played = in.readByte() != 0;
        movieId = in.readLong();
        youtubeKey = in.readString();
        releaseTime = in.readLong();
        updateTime = in.readLong();
        count = in.readInt();
        crew = in.readString();
        releaseDateText = in.readString();
        ratingText = in.readString();
        lang = in.readString();
        lastModified = in.readLong();
        inWatchlist = in.readByte() != 0;
        sortOrder=in.readInt();
        // isFavorite has no accessor, but it is still carried across the parcel.
        isFavorite = in.readByte() != 0;
        isNew = in.readByte() != 0;
    }

    /**
     * The write order here is the contract for the Parcel constructor. A new field needs a
     * matching read at the same position there, as runtime, tagline and countries would if they
     * were to survive parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(originalTitle);
        dest.writeString(overview);
        // A boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (adult ? 1 : 0));
        dest.writeString(genres);
        dest.writeString(director);
        dest.writeString(poster);
        dest.writeString(backdrop);
        dest.writeString(trailer);
        dest.writeFloat(rating);
        dest.writeLong(timestamp);
        dest.writeFloat(popularity);
        dest.writeByte((byte) (played ? 1 : 0));
        dest.writeLong(movieId);
        dest.writeString(youtubeKey);
        dest.writeLong(releaseTime);
        dest.writeLong(updateTime);
        dest.writeInt(count);
        dest.writeString(crew);
        dest.writeString(releaseDateText);
        dest.writeString(ratingText);
        dest.writeString(lang);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (inWatchlist ? 1 : 0));
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR. createFromParcel hands the stream to the Parcel
     * constructor, and newArray supplies typed arrays of the requested size with null entries.
     */
    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };


}
