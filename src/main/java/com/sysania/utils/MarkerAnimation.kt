/*
 * Slides a map Marker from its current position to a target over DELAY_CAR_LOCATION (5000 ms), in
 * one of three ways. Each way asks the caller's LatLngInterpolator for every intermediate point.
 * The HC variant drives a ValueAnimator fraction. The ICS variant animates the marker's "position"
 * property through ObjectAnimator. The GB variant re-posts a Runnable about every 16 ms and also
 * applies a fixed rotation.
 */
package com.sysania.utils

import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.os.Build
import android.os.SystemClock
import android.util.Property
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator

import com.sysania.utils.injection.DependencyProviderUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

object MarkerAnimation {

    private const val DELAY_CAR_LOCATION = 5000
    // animate the marker on android with a ValueAnimator
    fun animateMarkerToHC(marker: Marker, finalPosition: LatLng, latLngInterpolator:
                          LatLngInterpolator) {
        // The start is captured once, so every frame interpolates from the original spot rather
        // than from the position the previous frame set.
        val startPosition = marker.position
        val valueAnimator = ValueAnimator()
        valueAnimator.addUpdateListener { animation ->
            val f = animation.animatedFraction
            // f is ValueAnimator's eased fraction, running from 0 to 1; its default interpolator
            // accelerates, then decelerates.
            val nextLocation = latLngInterpolator.interpolate(f, startPosition, finalPosition)
            marker.position = nextLocation
        }
        valueAnimator.setFloatValues(0f, 1f)
        valueAnimator.duration = DELAY_CAR_LOCATION.toLong()
        valueAnimator.start()
    }

    // animate the marker on android ICE_CREAM_SANDWICH
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    fun animateMarkerToICS(marker: Marker?, finalPosition: LatLng?, latLngInterpolator:
                           LatLngInterpolator) {
        // Adapts the LatLngInterpolator to the TypeEvaluator shape, so ObjectAnimator can compute
        // intermediate LatLng values.
        val typeEvaluator = TypeEvaluator<LatLng> { fraction, startValue, endValue ->
            latLngInterpolator.interpolate(
                fraction,
                startValue,
                endValue
            )
        }
        // Property.of finds the marker's position getter and setter by reflection from the name
        // "position".
        val property = Property.of(Marker::class.java, LatLng::class.java, "position")
        // With a single end value, ObjectAnimator reads the start value from the marker's current
        // position.
        val animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition)
        animator.duration = DELAY_CAR_LOCATION.toLong()
        animator.start()
    }

    // lets animate the marker on android device over DELAY_CAR_LOCATION milliseconds
    fun animateMarkerToGB(
        marker: Marker,
        finalPosition: LatLng,
        latLngInterpolator: LatLngInterpolator, rotation: Float
    ) {
        val startPosition = marker.position
        // Uptime baseline; each frame measures its elapsed time against it.
        val start = SystemClock.uptimeMillis()
        val interpolator: Interpolator = AccelerateDecelerateInterpolator()
        val durationInMs = DELAY_CAR_LOCATION.toFloat()
        DependencyProviderUtils.provideHandler().post(
            object : Runnable {
                override fun run() {
                    val elapsed = SystemClock.uptimeMillis() - start
                    // Example: 2500 ms after start, t = 2500 / 5000 = 0.5, and
                    // AccelerateDecelerateInterpolator maps 0.5 to 0.5, the midpoint.
                    val t = elapsed / durationInMs
                    val v = interpolator.getInterpolation(t)
                    marker.position = latLngInterpolator.interpolate(v, startPosition, finalPosition)
                    // The same rotation is written on every frame.
                    marker.rotation = rotation
                    // keep stepping until the animation time has elapsed
                    if (t < 1) {
                        // The same Runnable is re-queued 16 ms later, roughly 60 steps per second,
                        // until one frame sees t reach 1.
                        DependencyProviderUtils.provideHandler().postDelayed(this, 16)
                    }
                }
            }
        )
    }
}
