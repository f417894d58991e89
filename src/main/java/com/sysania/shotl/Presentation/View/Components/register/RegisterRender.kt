package com.sysania.shotl.Presentation.View.Components.register

import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews

/**
 * One way of drawing a registration step on the shared register views. RegisterConfig picks the
 * subclass for the current step and hands itself over, so the renderer reads the step's texts,
 * icons and input settings back from it.
 */
abstract class RegisterRender {

    /**
     * Sets the visibility of every block of [views] for this kind of step and fills in what
     * [config] gives for it; the answers (such as the wheelchair choice) go into [modelRegister].
     */
    abstract fun rendering(config: RegisterConfig, views: RegisterViews, modelRegister: ModelRegister)
}
