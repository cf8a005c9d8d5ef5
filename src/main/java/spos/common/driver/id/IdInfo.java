/*
 * Mutable bean of six strings with plain getters and setters. Nothing here validates or parses
 * them, so birthday and number keep whatever text format they were given, and a field never set
 * stays null.
 */
package spos.common.driver.id;

/**
 * The fields read from an identity card.
 */
public class IdInfo {
    private String name;
    private String gender;
    private String nation;
    /**
     * Kept as text; no date type or format is imposed.
     */
    private String birthday;
    private String address;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
