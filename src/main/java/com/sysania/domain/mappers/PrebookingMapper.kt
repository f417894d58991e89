/*
 * Turns two kinds of prebooking API response into lists of Prebooking entities through two
 * overloads of transform in a companion object, so no instance or shared state is involved. The
 * first overload builds one start and one end location from a new-prebooking response and gives
 * them to every offered booking. It takes passengers, wheelchair and timezone from the given
 * Service and numbers each option. The second overload maps each of the user's existing bookings
 * on its own and fills missing fields with defaults.
 */
package com.sysania.domain.mappers

import com.sysania.domain.api.shotl.responses.PrebookingMyBookings.ResponsePrebookingMyBookings
import com.sysania.domain.api.shotl.responses.PrebookingNew.ResponsePrebookingNew
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.google.android.gms.maps.model.LatLng

class PrebookingMapper {
    companion object {
        fun transform(responsePrebookingNew: ResponsePrebookingNew, service: Service): List<Prebooking> {
            val list = mutableListOf<Prebooking>()
            // If any of these four coordinates is null, the check below is skipped and an empty
            // list is returned, even when the response holds bookings.
            val startLat = responsePrebookingNew.start?.coordinates?.latitude
            val startLon = responsePrebookingNew.start?.coordinates?.longitude
            val endLat = responsePrebookingNew.end?.coordinates?.latitude
            val endLon = responsePrebookingNew.end?.coordinates?.longitude

            if (startLat != null && startLon != null && endLat != null && endLon != null) {
                // The start and end locations are built once and the same instances go into every
                // Prebooking; a null address becomes "Address not found".
                val start = ShotlLocation(
                        LatLng(
                                responsePrebookingNew.start!!.coordinates!!.latitude!!,
                                responsePrebookingNew.start!!.coordinates!!.longitude!!
                        ),
                        responsePrebookingNew.start!!.address ?: "Address not found"
                )

                val end = ShotlLocation(
                        LatLng(
                                responsePrebookingNew.end!!.coordinates!!.latitude!!,
                                responsePrebookingNew.end!!.coordinates!!.longitude!!
                        ),
                        responsePrebookingNew.end!!.address ?: "Address not found"
                )

                // The key is pre-incremented, so the first booking gets 1, the second 2, and so
                // on, in response order.
                var key = 0
                // A null bookings list leaves the result empty.
                responsePrebookingNew.bookings?.forEach { l ->
                    list.add(
                            Prebooking(
                                    l.id,
                                    start,
                                    end,
                                    service.passengers,
                                    service.wheelchair,
                                    l.time_range_requested?.start ?: 0,
                                    0,
                                    l.time_offered ?: 0,
                                    l.predicted_dropoff_time ?: 0,
                                    l.available,
                                    service.area?.timezone,
                                    l.price?.amount,
                                    l.price?.currency,
                                    ++key
                            )
                    )
                }
            }
            return list
        }

        /**
         * Missing coordinates here become 0.0 and missing addresses become empty strings, so every
         * booking in the response yields an entry.
         */
        fun transform(responsePrebookingMyBookings: ResponsePrebookingMyBookings): List<Prebooking> {
            val list = mutableListOf<Prebooking>()
            responsePrebookingMyBookings.bookings?.forEach { l ->
                list.add(Prebooking(
                        l.id,
                        ShotlLocation(
                                LatLng(
                                        l.start?.coordinates?.latitude ?: 0.0,
                                        l.start?.coordinates?.longitude ?: 0.0
                                ),
                                l.start?.address ?: ""
                        ),
                        ShotlLocation(
                                LatLng(
                                        l.end?.coordinates?.latitude ?: 0.0,
                                        l.end?.coordinates?.longitude ?: 0.0
                                ),
                                l.end?.address ?: ""
                        ),
                        l.passengers,
                        l.wheelchair,
                        0,
                        0,
                        l.datetime_offered,
                        0,
                        true,
                        l.timezone,
                        l.price?.amount,
                        l.price?.currency,
                        null,
                        try {
                            // valueOf only accepts a string equal to a constant's name. A null
                            // payment_status is replaced by NOT_APPLICABLE.status, which also has
                            // to match a constant's name.
                            Service.PAYMENTS.valueOf(l.payment_status
                                    ?: Service.PAYMENTS.NOT_APPLICABLE.status)
                        } catch (exception: Exception) {
                            // A payment status that matches no constant throws inside valueOf, and
                            // that booking falls back to NOT_APPLICABLE instead of failing the
                            // whole mapping.
                            Service.PAYMENTS.NOT_APPLICABLE
                        },
                        l.area_payments_configuration?.enable_in_vehicle ?: false,
                        l.ride_id,
                        null,
                        l.area_name
                ))
            }
            // The result keeps the order of the bookings in the response.
            return list
        }
    }
}
