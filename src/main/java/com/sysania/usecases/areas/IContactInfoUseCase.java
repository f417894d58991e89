package com.sysania.usecases.areas;

import com.sysania.domain.entities.ContactInfoArea;

import java.util.List;

/**
 * The operators' contact details of the areas around the user, and the one picked on the contact
 * screen.
 * <p>
 * A Java interface, because callers use the members in property form ({@code contactInfoAreas},
 * {@code phone}, ...) while the implementation overrides the getters and setters.
 */
public interface IContactInfoUseCase {

    void setContactInfoAreas(List<ContactInfoArea> contactInfoAreas);

    List<ContactInfoArea> getContactInfoAreas();

    /** Picks the area at {@code pos} of {@link #getContactInfoAreas()}. */
    void selectArea(int pos);

    /** Phone of the picked area, null when it has none. */
    String getPhone();

    ContactInfoArea getContactInfoAreaSelected();

    /** Names of the areas that have one, for the area picker. */
    List<String> getAreaNames();
}
