/*
 * Groups two lists of UserDto, named users and seconds.
 */
package com.zenlelin.opp.im.dto;

import java.util.List;

public class ContactsMainDto {
    public List<UserDto> users;
    public List<UserDto> seconds;
}
