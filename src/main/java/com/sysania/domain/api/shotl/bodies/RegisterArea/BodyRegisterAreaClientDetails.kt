package com.sysania.domain.api.shotl.bodies.RegisterArea

/**
 * The app build and the device a sign-up starts from.
 */
class BodyRegisterAreaClientDetails(
    private val version: String,
    private val compilation: String,
    private val device_os_version: String,
    private val device_model: String,
    private val device_manufacturer: String,
    private val device_id: String,
    private val device_name: String
)
