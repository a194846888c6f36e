/*
 * Host class whose annotations drive the generators: a container at resource 100, two components
 * in order, and two presenters bound into its fields.
 */
package demo;

import com.android.component.mvp.compiler.annotion.BindComponent;
import com.android.component.mvp.compiler.annotion.BindContainer;
import com.android.component.mvp.compiler.annotion.BindPresenter;
import com.android.component.mvp.compiler.annotion.BindPresenters;
import com.android.component.mvp.compiler.annotion.Component;

@BindContainer(res = 100, container = MainContainer.class)
@BindComponent({@Component(res = 1, component = HeaderComponent.class),
        @Component(res = 2, component = FooterComponent.class, initHidden = true)})
@BindPresenters({@BindPresenter(presenter = UserPresenter.class),
        @BindPresenter(presenter = CartPresenter.class, name = "mCartPresenter")})
public class MainActivity {
    // Receives UserPresenter, whose binding gives no name and so targets mPresenter.
    UserPresenter mPresenter;
    // Matches the name attribute of CartPresenter's binding.
    CartPresenter mCartPresenter;
}
