/*
 * Compiles small apps through the processors and checks the maps of the generated
 * ConfigClassFactoryImpl. The helper loads the factory and calls initClzMap before returning it.
 * One test registers a container for its activity and maps it back. Another checks that a
 * @BindConfig which no activity binds is still registered. The last binds one component from two
 * hosts: its single wrapper must carry each host's config, and each host keeps its component
 * order.
 */
package com.android.component.mvp.compiler.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.component.AppCompiler;
import com.android.component.mvp.fragment.AbstractComponentWrapper;
import com.android.component.mvp.fragment.config.ComponentConfig;
import com.android.component.mvp.fragment.config.ConfigClassFactory;
import com.android.component.mvp.fragment.container.ContainerWrapper;

import java.util.List;

import org.junit.Test;

public class ConfigClassFactoryTest {

    private static ConfigClassFactory factory(ClassLoader app) throws Exception {
        ConfigClassFactory factory = (ConfigClassFactory) app
                .loadClass("com.android.component.mvp.fragment.config.ConfigClassFactoryImpl")
                .getDeclaredConstructor().newInstance();
        // The tests read the maps right after this, so initClzMap runs here for every test.
        factory.initClzMap();
        return factory;
    }

    @Test
    public void containerIsRegisteredForItsActivity() throws Exception {
        ClassLoader app = AppCompiler.compile(
                "app/A.java", """
                        package app;
                        @com.android.component.mvp.compiler.annotion.BindContainer(res = 100, container = C.class)
                        public class A {
                        }
                        """,
                "app/C.java", """
                        package app;
                        @com.android.component.mvp.compiler.annotion.BindConfig(config = A.class)
                        public class C {
                        }
                        """);
        Class<?> activity = app.loadClass("app.A");
        Class<?> container = app.loadClass("app.C");
        ConfigClassFactory factory = factory(app);

        ContainerWrapper<?> wrapper = factory.mActivityConfigs.get(activity).getDeclaredConstructor().newInstance();
        Object instance = wrapper.instance();
        assertSame(container, instance.getClass());
        // instance() must build a fresh container on each call rather than return one it kept.
        assertNotSame(instance, wrapper.instance());
        // The resource comes from the res attribute of @BindContainer.
        assertEquals(100, wrapper.resourceId());
        // The reverse link comes from C's @BindConfig, not from A's annotation.
        assertSame(activity, factory.mContainerConfigs.get(container));
    }

    @Test
    public void configThatNoActivityBindsIsStillRegistered() throws Exception {
        // @BindConfig points at String, which no class names as its container, yet the link must
        // still be stored in mContainerConfigs.
        ClassLoader app = AppCompiler.compile("app/C.java", """
                package app;
                @com.android.component.mvp.compiler.annotion.BindConfig(config = String.class)
                public class C {
                }
                """);
        assertSame(String.class, factory(app).mContainerConfigs.get(app.loadClass("app.C")));
    }

    @Test
    public void componentBoundByTwoHostsHasOneWrapperWithEachHostsConfig() throws Exception {
        // Template for a plain component; %s takes the class name.
        String component = """
                package app;
                public class %s implements com.android.component.mvp.fragment.IComponent {
                }
                """;
        ClassLoader app = AppCompiler.compile(
                "app/X.java", component.formatted("X"),
                "app/Y.java", component.formatted("Y"),
                "app/H.java", """
                        package app;
                        import com.android.component.mvp.compiler.annotion.*;
                        @BindComponent({@Component(res = 1, component = X.class), @Component(res = 2, component = Y.class, initHidden = true)})
                        public class H {
                        }
                        """,
                "app/G.java", """
                        package app;
                        import com.android.component.mvp.compiler.annotion.*;
                        @BindComponent(@Component(res = 3, component = X.class, initHidden = true))
                        public class G {
                        }
                        """);
        Class<?> x = app.loadClass("app.X");
        Class<?> y = app.loadClass("app.Y");
        Class<?> h = app.loadClass("app.H");
        Class<?> g = app.loadClass("app.G");
        ConfigClassFactory factory = factory(app);

        // X is bound by both H and G, yet the map holds one wrapper class for it.
        AbstractComponentWrapper<?> wrapper = factory.mComponentWrappers.get(x).getDeclaredConstructor().newInstance();
        assertSame(x, wrapper.createInstance().getClass());
        // There is one config per binding host: H gives res 1 shown, G gives res 3 hidden.
        assertEquals(2, wrapper.mConfigs.size());
        ComponentConfig inH = wrapper.mConfigs.get(h);
        assertEquals(1, inH.resId);
        assertFalse(inH.initHidden);
        ComponentConfig inG = wrapper.mConfigs.get(g);
        assertEquals(3, inG.resId);
        assertTrue(inG.initHidden);
        // Y keeps initHidden = true from the second binding in H.
        assertTrue(factory.mComponentWrappers.get(y).getDeclaredConstructor().newInstance().mConfigs.get(h).initHidden);
        // Component lists keep declaration order per host: X before Y for H, and only X for G.
        assertEquals(List.of(x, y), factory.mCompontents.get(h));
        assertEquals(List.of(x), factory.mCompontents.get(g));
    }
}
