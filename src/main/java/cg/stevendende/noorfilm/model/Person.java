/*
 * Holds one person's data in plain fields with accessors, and moves it between components as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so the two lists must change together. A field added or moved on one side only shifts every
 * later read. CREATOR is what Parcel uses to rebuild instances, for example from intent extras.
 */
package cg.stevendende.noorfilm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cast member or other person: the fields of a people row (see
 * MovieContract.PeopleColumns.peopleFullProjection) plus the display state the lists hand on.
 * It travels in intents, so every field is written to the parcel.
 */
public class Person implements Parcelable {
    private long personId;
    private String name;
    private String names;
    private String profilePath;
    private String backdropPath;
    private String imageSize;
    private String birthday;
    private String deathday;
    private String birthplace;
    private String biography;
    /**
     * Kept as a raw int code. This class gives it no meaning.
     */
    private int gender;
    private String imdbId;
    private String homepage;
    private String department;
    private boolean favorite;
    private long lastUpdated;
    private int movieCount;
    private int tintColor;
    private String highlightText;
    private String movieId;
    /**
     * Public, false by default, and parcelled last, after movieId.
     */
    public boolean inDatabase = false;

    /**
     * Leaves every field at its default of 0, null or false, so unset strings are parcelled as
     * null.
     */
    public Person() {
        super();
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDeathday() {
        return deathday;
    }

    public void setDeathday(String deathday) {
        this.deathday = deathday;
    }

    public String getBirthplace() {
        return birthplace;
    }

    public void setBirthplace(String birthplace) {
        this.birthplace = birthplace;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getMovieCount() {
        return movieCount;
    }

    public void setMovieCount(int movieCount) {
        this.movieCount = movieCount;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Person(Parcel in) {
        personId = in.readLong();
        name = in.readString();
        names = in.readString();
        profilePath = in.readString();
        backdropPath = in.readString();
        imageSize = in.readString();
        birthday = in.readString();
        deathday = in.readString();
        birthplace = in.readString();
        biography = in.readString();
        gender = in.readInt();
        imdbId = in.readString();
        homepage = in.readString();
        department = in.readString();
        // Any non-zero byte reads back as true, matching the 1 or 0 that writeToParcel writes.
        favorite = in.readByte() != 0;
        lastUpdated = in.readLong();
        movieCount = in.readInt();
        tintColor = in.readInt();
        highlightText = in.readString();
        movieId = in.readString();
        inDatabase = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout, from personId first to inDatabase last. writeString
        // accepts null, so unset strings survive the round trip as null.
        dest.writeLong(personId);
        dest.writeString(name);
        dest.writeString(names);
        dest.writeString(profilePath);
        dest.writeString(backdropPath);
        dest.writeString(imageSize);
        dest.writeString(birthday);
        dest.writeString(deathday);
        dest.writeString(birthplace);
        dest.writeString(biography);
        dest.writeInt(gender);
        dest.writeString(imdbId);
        dest.writeString(homepage);
        dest.writeString(department);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeLong(lastUpdated);
        dest.writeInt(movieCount);
        dest.writeInt(tintColor);
        dest.writeString(highlightText);
        dest.writeString(movieId);
        dest.writeByte((byte) (inDatabase ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            // Delegates to the parcel constructor, which reads the fields back in write order.
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            // Returns an array of nulls of the size Parcel asks for, used when a whole array of
            // persons is read.
            return new Person[size];
        }
    };
}
