package com.sysania.shotl.Presentation.Contracts;

import com.sysania.domain.entities.Area;
import com.sysania.domain.entities.Service;

/**
 * Choice of the operator when several service areas can serve the ride.
 * <p>
 * Written in Java because the screen reads the service as {@code presenter.service} while the
 * presenter implements {@code getService()}.
 */
public interface IOverlappingAreas {

    interface Presenter extends BasePresenter {

        void attachView(IBase base, View view);

        void saveNewServiceFromIntent(Service newServiceFromIntent);

        Service getService();

        void selectArea(Area area);
    }

    interface View {

        /** Called by the list of areas when one is tapped. */
        void selectArea(Area area);
    }
}
