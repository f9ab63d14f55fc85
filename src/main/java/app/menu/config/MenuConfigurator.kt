package app.menu.config

import com.valtanix.ryausid.login.LoginViewModel
import com.milavia.wyajs.FeedbackViewModel
import com.milavia.wyajs.InstallAppViewModel
import com.milavia.wyajs.MainViewModel
import com.milavia.wyajs.RecognitionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module binding each view model to a no-argument constructor; Koin builds a new instance per
 * owner scope rather than sharing one.
 */
val menuConfigurator = module {
    viewModel { FeedbackViewModel() }
    viewModel { MainViewModel() }
    viewModel { InstallAppViewModel() }
    viewModel { RecognitionViewModel() }
    viewModel { LoginViewModel() }
}
