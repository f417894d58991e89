/*
 * Holds a list of contact-info areas and one selected entry, chosen by list position, whose phone
 * and other data are then read back.
 */
package com.sysania.usecases.areas

import com.sysania.domain.entities.ContactInfoArea

class ContactInfoUseCase : IContactInfoUseCase {
    private val TAG = ContactInfoUseCase::class.java.simpleName

    /**
     * Must be set before getContactInfoAreas, selectArea or getAreaNames runs. Reading a lateinit
     * property before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var contactInfoAreas: List<ContactInfoArea>
    private lateinit var contactInfoAreaSelected: ContactInfoArea

    override fun setContactInfoAreas(contactInfoAreas: List<ContactInfoArea>) {
        this.contactInfoAreas = contactInfoAreas
    }

    override fun getContactInfoAreas(): List<ContactInfoArea> = contactInfoAreas

    override fun selectArea(pos: Int) {
        // A position at or past the end leaves the previous selection unchanged.
        if (pos < contactInfoAreas.size) contactInfoAreaSelected = contactInfoAreas[pos]
    }

    /**
     * Needs an earlier selectArea with an in-range position, since until then the selected entry
     * is uninitialized.
     */
    override fun getPhone(): String? {
        return contactInfoAreaSelected.phone
    }

    override fun getContactInfoAreaSelected(): ContactInfoArea = contactInfoAreaSelected

    override fun getAreaNames(): List<String> {
        val areaNames: MutableList<String> = ArrayList()

        for (ca in contactInfoAreas) {
            // An area without a name is listed as "", so positions here stay those of
            // contactInfoAreas used by selectArea.
            areaNames.add(ca.areaName ?: "")
        }

        return areaNames
    }
}
