package com.sysania.domain.mappers

import com.sysania.domain.api.shotl.responses.contact.ResponseContactInfoArea
import com.sysania.domain.entities.ContactInfoArea

/**
 * Turns the operators' contact data into what the contact screen shows.
 */
class ContactInfoMapper {

    companion object {

        /**
         * One ContactInfoArea per area, in the order given.
         */
        fun transform(responseContactInfoAreas: List<ResponseContactInfoArea>): List<ContactInfoArea> =
            responseContactInfoAreas.map {
                ContactInfoArea(it.area_name, it.phone, it.email, it.external_info_url, it.contact_times)
            }
    }
}
