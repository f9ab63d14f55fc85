package app.menu.config

import com.valtanix.ryausid.login.LoginViewModel
import com.milavia.wyajs.FeedbackViewModel
import com.milavia.wyajs.InstallAppViewModel
import com.milavia.wyajs.MainViewModel
import com.milavia.wyajs.RecognitionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module binding each view model to its constructor, repositories from menuItemFactory; Koin
 * builds a new instance per owner scope rather than sharing one.
 */
val menuConfigurator = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { MainViewModel(get()) }
    viewModel { InstallAppViewModel(get()) }
    viewModel { RecognitionViewModel(get()) }
    viewModel { LoginViewModel(get()) }
}
