package com.sysania.domain.mappers

import com.sysania.domain.api.shotl.responses.areabases.ResponseAreaBases
import com.sysania.domain.api.shotl.responses.areaconfig.ResponseAreaConfig
import com.sysania.domain.api.shotl.responses.areageo.ResponseAreaGeo
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.AreaConfig
import com.sysania.domain.entities.PaymentsConfig
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Price
import com.sysania.domain.entities.ShotlLocation
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Builds the areas from the geo answer, then merges each area's config and stops into them.
 */
class AreaMapper {

    companion object {

        /**
         * One Area per feature, with empty bases until their own answer arrives. Positions are
         * [latitude, longitude]; a centre or outline point with fewer than two numbers is left out.
         */
        fun transform(responseAreaGeo: ResponseAreaGeo, gson: Gson): MutableList<Area> {
            val areas: MutableList<Area> = ArrayList()
            responseAreaGeo.features?.forEach { feature ->
                val area = Area()
                area.id = feature.id
                area.name = feature.properties?.name
                area.timezone = feature.properties?.timezone
                area.showStops = feature.properties?.show_stops ?: false
                feature.properties?.center?.let {
                    if (it.size > 1) area.center = ShotlLocation(it[0], it[1])
                }
                area.outline = outline(feature.geometry, gson)
                areas.add(area)
            }
            return areas
        }

        /**
         * Sets the config of the area the answer is for; the other areas are left as they are.
         */
        fun transform(responseAreaConfig: ResponseAreaConfig, areas: MutableList<Area>): MutableList<Area> {
            val service = responseAreaConfig.service
            val payments = responseAreaConfig.payments
            for (area in areas) {
                if (area.id != null && area.id == responseAreaConfig.area_id) {
                    area.config = AreaConfig(
                        service?.wheelchair_available ?: false,
                        service?.ride_now ?: false,
                        service?.schedule_ride ?: false,
                        service?.max_passengers ?: 0,
                        PaymentsConfig(
                            payments?.active ?: false,
                            payments?.enable_in_vehicle ?: false,
                            payments?.price?.let { Price(it.amount, it.currency) }
                        ),
                        responseAreaConfig.typeform_area_code
                    )
                }
            }
            return areas
        }

        /**
         * Replaces the bases of each area that the answer has stops for. Stops are enabled unless
         * the server says otherwise; their name is also their address.
         */
        fun transform(responseAreaBasesList: MutableList<ResponseAreaBases>, areas: MutableList<Area>): MutableList<Area> {
            for (area in areas) {
                val bases = responseAreaBasesList.filter { it.area_id != null && it.area_id == area.id }
                if (bases.isEmpty()) continue
                area.bases = bases.map { base ->
                    val coordinates = base.location?.coordinates
                    val location = if (coordinates != null && coordinates.size > 1)
                        ShotlLocation(coordinates[0], coordinates[1]).also { it.addr = base.name }
                    else null
                    Place(base.id, base.name, Place.TYPE.STOP.name, location).also {
                        it.enabled = base.enabled ?: true
                    }
                }
            }
            return areas
        }

        /**
         * The outer ring of a "Polygon" geometry; empty for any other geometry.
         */
        private fun outline(geometry: JsonObject?, gson: Gson): List<ShotlLocation> {
            if (geometry?.get("type")?.asString != "Polygon") return ArrayList()
            val rings = gson.fromJson(geometry.get("coordinates"), Array<Array<DoubleArray>>::class.java)
            return rings?.firstOrNull()?.filter { it.size > 1 }?.map { ShotlLocation(it[0], it[1]) } ?: ArrayList()
        }
    }
}
