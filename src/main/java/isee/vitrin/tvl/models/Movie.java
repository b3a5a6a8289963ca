/*
 * Holds one movie's catalogue data: names, year, nationality and type as both ids and text,
 * ratings, links for four resolutions, subtitle and dubbing links, age, price, trailer, status and
 * like count. getMovieFromJsonObject fills it from a JSON object through the setters and returns
 * null if any key fails. compareTo orders movies by age. All fields are String or Integer, so
 * default Java serialization covers the object.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Comparable is used raw, so compareTo receives Object and casts it; comparing with anything that
 * is not a Movie throws ClassCastException.
 */
public class Movie implements Serializable, Comparable {
	private Integer id;
	private String english_name;
	private String persian_name;
	private String year;
	private Integer nationality_id;
	private Integer type_id;
	private Integer GID;
	private String info;
	private String cover;
	private String pack;
	private String home_item;
	private String link_720;
	private String link_4k;
	private String link_1080;
	private String link_480;
	/**
	 * Ratings are kept as text exactly as read from imdbRate and userRate, not as numbers.
	 */
	private String imdb_rate;
	private String user_rate;
	private String persian_subtitle;
	private String english_subtitle;
	private String dubbing_link;
	private String imdb_link;
	private String duration;
	private Integer age;
	private Integer price;
	private String trailer;
	private String status;
	private Integer num_likes;
	/**
	 * Text values read from the "Nationality" and "Type" keys, held apart from the numeric
	 * nationality_id and type_id.
	 */
	private String Nationality;
	private String Type;

	/**
	 * Joins Persian name and year with an underscore, e.g. "X" and "1999" give "X_1999"; a null
	 * field prints as "null".
	 */
	public String toString() {
		return this.persian_name + "_" + this.year;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getEnglish_name() {
		return this.english_name;
	}

	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}

	public String getPersian_name() {
		return this.persian_name;
	}

	public void setPersian_name(String persian_name) {
		this.persian_name = persian_name;
	}

	public String getYear() {
		return this.year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Integer getNationality_id() {
		return this.nationality_id;
	}

	public void setNationality_id(Integer nationality_id) {
		this.nationality_id = nationality_id;
	}

	public Integer getType_id() {
		return this.type_id;
	}

	public void setType_id(Integer type_id) {
		this.type_id = type_id;
	}

	public Integer getGID() {
		return this.GID;
	}

	public void setGID(Integer gID) {
		this.GID = gID;
	}

	public String getInfo() {
		return this.info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCover() {
		return this.cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPack() {
		return this.pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getHome_item() {
		return this.home_item;
	}

	public void setHome_item(String home_item) {
		this.home_item = home_item;
	}

	public String getLink_720() {
		return this.link_720;
	}

	public void setLink_720(String link_720) {
		this.link_720 = link_720;
	}

	public String getLink_4k() {
		return this.link_4k;
	}

	public void setLink_4k(String link_4k) {
		this.link_4k = link_4k;
	}

	public String getLink_1080() {
		return this.link_1080;
	}

	public void setLink_1080(String link_1080) {
		this.link_1080 = link_1080;
	}

	public String getLink_480() {
		return this.link_480;
	}

	public void setLink_480(String link_480) {
		this.link_480 = link_480;
	}

	public String getImdb_rate() {
		return this.imdb_rate;
	}

	public void setImdb_rate(String imdb_rate) {
		this.imdb_rate = imdb_rate;
	}

	public String getUser_rate() {
		return this.user_rate;
	}

	public void setUser_rate(String user_rate) {
		this.user_rate = user_rate;
	}

	public String getEnglish_subtitle() {
		return this.english_subtitle;
	}

	public void setEnglish_subtitle(String english_subtitle) {
		this.english_subtitle = english_subtitle;
	}

	public String getPersian_subtitle() {
		return this.persian_subtitle;
	}

	public void setPersian_subtitle(String persian_subtitle) {
		this.persian_subtitle = persian_subtitle;
	}

	public String getDubbing_link() {
		return this.dubbing_link;
	}

	public void setDubbing_link(String dubbing_link) {
		this.dubbing_link = dubbing_link;
	}

	public String getImdb_link() {
		return this.imdb_link;
	}

	public void setImdb_link(String imdb_link) {
		this.imdb_link = imdb_link;
	}

	public String getDuration() {
		return this.duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Integer getAge() {
		return this.age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getPrice() {
		return this.price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public String getTrailer() {
		return this.trailer;
	}

	public void setTrailer(String trailer) {
		this.trailer = trailer;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getNum_likes() {
		return this.num_likes;
	}

	public void setNum_likes(Integer num_likes) {
		this.num_likes = num_likes;
	}

	public String getNationality() {
		return this.Nationality;
	}

	public void setNationality(String nationality) {
		this.Nationality = nationality;
	}

	public String getType() {
		return this.Type;
	}

	public void setType(String type) {
		this.Type = type;
	}

	/**
	 * Reads 26 keys through the setters, most under camelCase names (englishName, imdbRate,
	 * homeItem, dubbingLink, numLikes) and some in snake case (nationality_id, type_id and the
	 * four link_ keys). The JSONObject getters throw on a missing key or a value they cannot
	 * convert; the catch then returns null, so a non-null result has every one of these fields
	 * set. GID and the two subtitle fields are not read here and stay null.
	 */
	public static Movie getMovieFromJsonObject(JSONObject object) {
		Movie movie;
		try {
			movie = new Movie();
			// getInt yields an int; Integer.valueOf boxes it for the Integer setter.
			movie.setId(Integer.valueOf(object.getInt("id")));
			movie.setEnglish_name(object.getString("englishName"));
			movie.setPersian_name(object.getString("persianName"));
			movie.setYear(object.getString("year"));
			movie.setNationality_id(Integer.valueOf(object.getInt("nationality_id")));
			movie.setType_id(Integer.valueOf(object.getInt("type_id")));

			movie.setInfo(object.getString("info"));
			movie.setImdb_rate(object.getString("imdbRate"));
			movie.setUser_rate(object.getString("userRate"));
			movie.setCover(object.getString("cover"));
			movie.setHome_item(object.getString("homeItem"));
			movie.setPack(object.getString("pack"));
			movie.setLink_720(object.getString("link_720"));
			movie.setLink_4k(object.getString("link_4k"));
			movie.setLink_1080(object.getString("link_1080"));
			movie.setLink_480(object.getString("link_480"));
			movie.setDubbing_link(object.getString("dubbingLink"));
			movie.setImdb_link(object.getString("imdbLink"));
			movie.setDuration(object.getString("duration"));
			// compareTo needs age set; this factory always sets it whenever it returns a Movie.
			movie.setAge(Integer.valueOf(object.getInt("age")));
			movie.setPrice(Integer.valueOf(object.getInt("price")));
			movie.setTrailer(object.getString("trailer"));
			movie.setStatus(object.getString("status"));
			movie.setNum_likes(Integer.valueOf(object.getInt("numLikes")));
			movie.setNationality(object.getString("Nationality"));
			movie.setType(object.getString("Type"));


		} catch (Exception e) {
			return null;
		}
		return movie;
	}

	/**
	 * Orders by age ascending by subtracting the other movie's age: with ages 12 and 18 the result
	 * is -6, so this movie sorts first. Both ages are unboxed, so a Movie whose age is null, such
	 * as one built by VideoContent.getMovie, throws NullPointerException here.
	 */
	public int compareTo(Object o)
	{
		Movie movie = (Movie)o;
		return this.age - movie.getAge();
	}
}
