package com.caltevan.akario.model.contentdata;

/**
 * Role a company invitation offers; toString() is the "role" query value.
 */
public enum RoleType {
    admin,
    member
}
