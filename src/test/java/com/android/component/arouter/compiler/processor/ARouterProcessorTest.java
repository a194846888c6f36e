/*
 * Compiles small apps through the real processor and checks the generated route factory. Each test
 * writes a Base fragment marked @ARouterClass plus routed subclasses, then loads BaseClassFactory
 * from the output and reads its path map. Every path must map to a wrapper whose instance builds
 * the right fragment with the given bundle. Same-named classes in different packages keep separate
 * routes, and an annotated interface gets no route.
 */
package com.android.component.arouter.compiler.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.os.Bundle;

import com.android.component.AppCompiler;
import com.android.component.router.factory.ARouterClassFactory;

import java.util.Set;

import org.junit.Test;

public class ARouterProcessorTest {

    private static final String BASE = """
            package app;
            @com.android.component.arouter.compiler.annotion.ARouterClass
            public class Base extends android.app.Fragment {
            }
            """;

    private static String route(String name, String path) {
        return route("app", name, path);
    }

    /**
     * Builds a subclass of app.Base in the given package, annotated with the given path.
     */
    private static String route(String pkg, String name, String path) {
        return "package " + pkg + ";\n"
                + "@com.android.component.arouter.compiler.annotion.ARouter(path = \"" + path + "\")\n"
                + "public class " + name + " extends app.Base {\n"
                + "}\n";
    }

    /**
     * No init call is made because ARouterClassFactory's constructor runs initARouterClassMap.
     */
    @SuppressWarnings("unchecked")
    private static ARouterClassFactory<Fragment> factory(ClassLoader app) throws Exception {
        return (ARouterClassFactory<Fragment>) app.loadClass("com.android.component.router.factory.BaseClassFactory")
                .getDeclaredConstructor().newInstance();
    }

    @Test
    public void eachPathMakesItsRouteWithTheBundle() throws Exception {
        ClassLoader app = AppCompiler.compile(
                "app/Base.java", BASE,
                "app/Home.java", route("Home", "/home"),
                "app/Detail.java", route("Detail", "/detail"));
        ARouterClassFactory<Fragment> factory = factory(app);

        assertEquals(Set.of("/home", "/detail"), factory.routerUrls.keySet());
        for (String[] route : new String[][]{{"/home", "Home"}, {"/detail", "Detail"}}) {
            // The wrapper name is the route class name plus ARouterClassWrapper in the same
            // package, for example app.HomeARouterClassWrapper.
            assertEquals("app." + route[1] + "ARouterClassWrapper",
                    factory.routerUrls.get(route[0]).getName());
            Bundle bundle = new Bundle();
            Fragment fragment = factory.routerUrls.get(route[0]).getDeclaredConstructor().newInstance().instance(bundle);
            assertSame(app.loadClass("app." + route[1]), fragment.getClass());
            // The very bundle passed in must become the fragment's arguments.
            assertSame(bundle, fragment.getArguments());
        }
    }

    @Test
    public void sameNameInTwoPackagesKeepsBothRoutes() throws Exception {
        // Both classes are named Home, yet each path must still build the class from its own
        // package.
        ClassLoader app = AppCompiler.compile(
                "app/Base.java", BASE,
                "app/a/Home.java", route("app.a", "Home", "/a"),
                "app/b/Home.java", route("app.b", "Home", "/b"));
        ARouterClassFactory<Fragment> factory = factory(app);

        for (String pkg : new String[]{"a", "b"}) {
            Fragment fragment = factory.routerUrls.get("/" + pkg).getDeclaredConstructor().newInstance().instance(new Bundle());
            assertSame(app.loadClass("app." + pkg + ".Home"), fragment.getClass());
        }
    }

    @Test
    public void interfaceIsSkipped() throws Exception {
        ClassLoader app = AppCompiler.compile(
                "app/Base.java", BASE,
                "app/Home.java", route("Home", "/home"),
                "app/Other.java", """
                        package app;
                        @com.android.component.arouter.compiler.annotion.ARouter(path = "/other")
                        public interface Other {
                        }
                        """);
        assertEquals(Set.of("/home"), factory(app).routerUrls.keySet());
        // Checks that the wrapper class file was never generated, not only that the path is
        // absent.
        assertNull(app.getResource("app/OtherARouterClassWrapper.class"));
    }
}
