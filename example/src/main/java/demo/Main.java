/*
 * Runs the generated code for the demo app on a plain JVM and prints what it builds. It fills the
 * generated config factory, then creates MainActivity's container and each bound component through
 * their wrappers. It binds the activity's presenters with the generated binder and opens both
 * routes with a bundle. Each step reads maps or classes produced by annotation processing of
 * MainActivity, MainContainer, the two components and the two route fragments.
 */
package demo;

import android.os.Bundle;

import com.android.component.mvp.fragment.AbstractComponentWrapper;
import com.android.component.mvp.fragment.IComponent;
import com.android.component.mvp.fragment.config.ComponentConfig;
import com.android.component.mvp.fragment.config.ConfigClassFactory;
import com.android.component.mvp.fragment.config.ConfigClassFactoryImpl;
import com.android.component.mvp.fragment.container.ContainerWrapper;
import com.android.component.router.factory.BaseFragmentClassFactory;

/**
 * Does the app framework's part: looks up what the processors generated and prints what it makes.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        ConfigClassFactory factory = new ConfigClassFactoryImpl();
        // The lookups below depend on initClzMap having filled the maps.
        factory.initClzMap();

        // The map holds a wrapper class rather than an instance, so one is built by reflection;
        // for MainActivity it yields MainContainer and resource 100 from its @BindContainer.
        ContainerWrapper<?> container = factory.mActivityConfigs.get(MainActivity.class)
                .getDeclaredConstructor().newInstance();
        System.out.println("container: " + container.instance().getClass().getSimpleName()
                + " in resource " + container.resourceId());

        // Components come back in declaration order, Header then Footer, and each one's wrapper is
        // looked up and instantiated.
        for (Class<? extends IComponent> component : factory.mCompontents.get(MainActivity.class)) {
            AbstractComponentWrapper<?> wrapper = factory.mComponentWrappers.get(component)
                    .getDeclaredConstructor().newInstance();
            // A wrapper keeps one config per host, so the key is the host class: Header gives
            // resId=1 initHidden=false, Footer resId=2 initHidden=true.
            ComponentConfig config = wrapper.mConfigs.get(MainActivity.class);
            System.out.println("component: " + wrapper.createInstance().getClass().getSimpleName()
                    + " resId=" + config.resId + " initHidden=" + config.initHidden);
        }

        MainActivity activity = new MainActivity();
        // The binder fills both fields: UserPresenter goes into mPresenter because its binding
        // gives no name, and CartPresenter goes into mCartPresenter by its name; each is attached
        // to this activity, so both comparisons print true.
        new MainActivity$$PresenterBinder().bindPresenter(activity);
        System.out.println("presenter: mPresenter holds " + activity.mPresenter.getClass().getSimpleName()
                + ", attached to the activity: " + (activity.mPresenter.view == activity));
        System.out.println("presenter: mCartPresenter holds " + activity.mCartPresenter.getClass().getSimpleName()
                + ", attached to the activity: " + (activity.mCartPresenter.view == activity));

        // The constructor runs initARouterClassMap, so the path map is ready without an init call.
        BaseFragmentClassFactory routes = new BaseFragmentClassFactory();
        for (String path : new String[]{"/home", "/detail"}) {
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            // The bundle given to instance becomes the fragment's arguments, so the printed path
            // equals the route key.
            BaseFragment fragment = routes.routerUrls.get(path).getDeclaredConstructor().newInstance().instance(bundle);
            System.out.println("route " + path + ": " + fragment.getClass().getSimpleName()
                    + " with argument path=" + fragment.getArguments().getString("path"));
        }
    }
}
