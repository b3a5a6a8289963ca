/*
 * Holds one game entry and builds it from a JSON object. Fields are filled either through the
 * ten-argument constructor or, in getGameFromJsonObject, through the setters one key at a time.
 * The class implements Serializable and all its fields are String or Integer, so default Java
 * serialization covers the whole object.
 */
package isee.vitrin.tvl.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Game implements Serializable {

    private Integer id;
    private String ename;
    private String pname;
    private String home;
    private String pack;
    private String cover;
    /**
     * Filled from the "packageName" key, kept apart from pack, which comes from the "pack" key.
     */
    private String pckage;
    private String version;
    private String update_URL;
    private String store;

    public String getUpdate_URL() {
        return update_URL;
    }

    public void setUpdate_URL(String update_URL) {
        this.update_URL = update_URL;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }





    public Game() {
    }

    /**
     * Takes the fields in declaration order; the update_url parameter goes into the update_URL
     * field.
     */
    public Game(Integer id, String ename, String pname, String home, String pack, String cover, String pckage, String version, String update_url, String store) {
        this.id = id;
        this.ename = ename;
        this.pname = pname;
        this.home = home;
        this.pack = pack;
        this.cover = cover;
        this.pckage = pckage;
        this.version = version;
       this.update_URL=update_url;
        this.store=store;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPckage() {
        return pckage;
    }

    public void setPckage(String pckage) {
        this.pckage = pckage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Reads ten keys, and several key names differ from the fields: homeItem fills home,
     * version_number fills version and packageName fills pckage. A missing key or a value the
     * JSONObject getter cannot convert throws, and the catch turns that into a null result. A
     * caller therefore gets either a Game with every field set or null, never a partly filled one.
     */
    public static Game getGameFromJsonObject(JSONObject object) {
        Game game;
        try {
            game = new Game();
            game.setId(object.getInt("id"));
            game.setEname(object.getString("englishName"));
            game.setPname(object.getString("persianName"));
            game.setHome(object.getString("homeItem"));
            game.setPack(object.getString("pack"));
            game.setCover(object.getString("cover"));
            game.setUpdate_URL(object.getString("update_URL"));
            game.setVersion(object.getString("version_number"));
            game.setStore(object.getString("store"));
            game.setPckage(object.getString("packageName"));


        } catch (Exception e) {
            return null;
        }
        return game;
    }
}
