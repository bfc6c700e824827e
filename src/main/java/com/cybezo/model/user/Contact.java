/*
 * A person in the enterprise, adding login, contact, flag, location and department fields to User;
 * the two login checks sort the login by its form.
 */
package com.cybezo.model.user;

import com.coredata.annotation.Entity;
import com.cybezo.model.department.Department;

import java.util.List;

/**
 * A person of the enterprise. The login is an email address or a phone number.
 */
@Entity
public class Contact extends User {
    public String login;
    public String email;
    public String phone;
    public boolean is_active;
    public boolean is_phone_public;
    public String full_name_pinyin;
    public String ip;
    public String city;
    public List<Department> departments;

    public String getLogin() {
        return login;
    }

    /**
     * Any login holding an @ counts, such as "a@b"; null gives false.
     */
    public boolean isLoginByEmail() {
        return login != null && login.contains("@");
    }

    /**
     * The whole login must be an optional + followed only by digits, spaces and hyphens: "+86
     * 138-0000" matches, "138x" does not; a login with an @ never matches, so at most one of the
     * two checks is true.
     */
    public boolean isLoginByPhone() {
        return login != null && login.matches("\\+?[0-9 -]+");
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean is_active() {
        return is_active;
    }

    public boolean is_phone_public() {
        return is_phone_public;
    }

    public String getFull_name_pinyin() {
        return full_name_pinyin;
    }

    public String getIp() {
        return ip;
    }

    public String getCity() {
        return city;
    }

    public List<Department> getDepartments() {
        return departments;
    }
}
