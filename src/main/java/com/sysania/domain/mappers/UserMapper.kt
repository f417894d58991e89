/*
 * Builds a new User with a nested Profile from a login response. When data or profile is null, the
 * text fields end up null. Terms flags default to true and wheelchair defaults to false.
 */
package com.sysania.domain.mappers

import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.entities.Profile
import com.sysania.domain.entities.User

class UserMapper {

    companion object {

        fun transform(responseLogin: ResponseLogin) : User {

            val user =  User()
            user.session = responseLogin.data?.session
            user.push_token = responseLogin.data?.push_token

            // Profile
            val profile = Profile()
            profile.fullname = responseLogin.data?.profile?.fullname
            profile.email = responseLogin.data?.profile?.email
            profile.phone = responseLogin.data?.profile?.phone
            profile.avatar_url = responseLogin.data?.profile?.avatar?.avatar_url
            // A missing data object or missing flag counts as terms accepted and as able to accept
            // later.
            profile.termsAccepteds = responseLogin.data?.terms_accepted ?: true
            profile.canAcceptLaterTerms = responseLogin.data?.can_accept_later_terms ?: true
            profile.wheelchair = responseLogin.data?.profile?.wheelchair ?: false
            // Passed through as is, so this value may be null.
            profile.paymentsEnabled = responseLogin.data?.profile?.payments

            // Assign profile to the user
            user.profile = profile

            return user
        }

    }

}
