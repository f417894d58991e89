/*
 * Keeps one shared instance each of the two API call clients, a Gson parser, a RoundCap, a Handler
 * and four repositories, building each lazily on the first call to its provide method and
 * returning that same object afterwards. All state lives in nullable fields of the companion
 * object, so every caller in the process shares these objects. Only the ShotlCalls client can be
 * dropped again, after which the next provideShotlCalls builds a fresh one.
 */
package com.sysania.data.injection

import android.os.Handler
import com.sysania.data.datamanager.api.gmaps.GMapsCalls
import com.sysania.data.datamanager.api.gmaps.IGMapsCalls
import com.sysania.data.datamanager.api.shotl.IShotlCalls
import com.sysania.data.datamanager.api.shotl.ShotlCalls
import com.sysania.data.repository.AreasRepository
import com.sysania.data.repository.DeviceRepository
import com.sysania.data.repository.IAreasRepository
import com.sysania.data.repository.IDeviceRepository
import com.sysania.data.repository.IServiceRepository
import com.sysania.data.repository.IUserRepository
import com.sysania.data.repository.ServiceRepository
import com.sysania.data.repository.UserRepository
import com.google.android.gms.maps.model.Cap
import com.google.android.gms.maps.model.RoundCap
import com.google.gson.Gson

/**
 * Holds no instance state; callers use the companion functions directly.
 */
class DependencyProviderData {

    companion object {

        private val TAG = DependencyProviderData::class.java.simpleName

        /**
         * Null until the first provideShotlCalls call, and null again after
         * removeDependencyShotlCalls.
         */
        private var shotlCalls: IShotlCalls? = null
        fun provideShotlCalls(): IShotlCalls {

            if (shotlCalls == null) {
                shotlCalls = ShotlCalls()
            }
            return shotlCalls!!
        }

        private var gMapsCalls: IGMapsCalls? = null
        fun provideGMapsCalls(): IGMapsCalls {

            if (gMapsCalls == null) {
                gMapsCalls = GMapsCalls()
            }
            return gMapsCalls!!
        }

        /**
         * Clearing the field only forgets the cached client; a reference already handed out stays
         * valid, while later provide calls get a new ShotlCalls.
         */
        fun removeDependencyShotlCalls() {
            if (shotlCalls != null) {
                shotlCalls = null
            }
        }

        private var gson: Gson? = null
        fun provideGson(): Gson {
            if (gson == null) {
                gson = Gson()
            }
            return gson!!
        }

        private var roundCap: Cap? = null
        fun provideRoundCap(): Cap {
            if (roundCap == null) {
                roundCap = RoundCap()
            }
            return roundCap!!
        }

        /**
         * Handler() with no arguments binds to the Looper of the thread making the first call, so
         * that first call decides where every later post runs.
         */
        private var handler: Handler? = null
        fun provideHandler(): Handler {
            if(handler == null){
                handler = Handler()
            }
            return handler!!
        }

        /**
         * Repositories are cached like the clients above, so all callers share one repository of
         * each kind.
         */
        private var userRepository: IUserRepository? = null
        fun provideUserRepository(): IUserRepository {
            if (userRepository == null) {
                userRepository = UserRepository()
            }
            return userRepository!!
        }

        private var deviceRepository: IDeviceRepository? = null
        fun provideDeviceRepository(): IDeviceRepository {
            if (deviceRepository == null) {
                deviceRepository = DeviceRepository()
            }
            return deviceRepository!!
        }

        private var serviceRepository: IServiceRepository? = null
        fun provideServiceRepository(): IServiceRepository {
            if (serviceRepository == null) {
                serviceRepository = ServiceRepository()
            }
            return serviceRepository!!
        }

        private var areasRepository: IAreasRepository? = null
        fun provideAreasRepository(): IAreasRepository {
            if (areasRepository == null) {
                areasRepository = AreasRepository()
            }
            return areasRepository!!
        }
    }
}
