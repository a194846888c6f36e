/*
 * Compiles a host with @BindPresenters through the processor and runs the generated
 * H$$PresenterBinder. One test checks that binding creates each presenter and stores it in the
 * field named by its binding, with mPresenter used when no name is given. It also checks that each
 * presenter is attached with the host as its view. The other test checks that an annotated
 * interface gets no binder class.
 */
package com.android.component.mvp.compiler.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.android.component.AppCompiler;
import com.android.component.mvp.mvp.presenter.PresenterBinder;

import org.junit.Test;

public class PresenterBinderTest {

    /**
     * Builds a presenter that keeps its attached view in a public field, so the test can read it
     * back by reflection.
     */
    private static String presenter(String name) {
        return "package app;\n"
                + "public class " + name + " implements com.android.component.mvp.mvp.presenter.MvpPresenter<Object> {\n"
                + "    public Object view;\n"
                + "    public void attachView(Object view) { this.view = view; }\n"
                + "}\n";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void binderPutsEachAttachedPresenterInItsField() throws Exception {
        // P has no name and should land in mPresenter, while Q is named mOther; the fields are
        // public so getField can read them.
        ClassLoader app = AppCompiler.compile(
                "app/P.java", presenter("P"),
                "app/Q.java", presenter("Q"),
                "app/H.java", """
                        package app;
                        import com.android.component.mvp.compiler.annotion.*;
                        @BindPresenters({@BindPresenter(presenter = P.class), @BindPresenter(presenter = Q.class, name = "mOther")})
                        public class H {
                            public P mPresenter;
                            public Q mOther;
                        }
                        """);
        Class<?> hostClass = app.loadClass("app.H");
        Object host = hostClass.getDeclaredConstructor().newInstance();
        // The binder class is the host's binary name followed by $$PresenterBinder.
        PresenterBinder<Object> binder = (PresenterBinder<Object>) app.loadClass("app.H$$PresenterBinder")
                .getDeclaredConstructor().newInstance();

        binder.bindPresenter(host);

        for (String[] field : new String[][]{{"mPresenter", "app.P"}, {"mOther", "app.Q"}}) {
            Object presenter = hostClass.getField(field[0]).get(host);
            assertEquals(field[1], presenter.getClass().getName());
            // attachView must have received this host and no other object.
            assertSame(host, presenter.getClass().getField("view").get(presenter));
        }
    }

    @Test
    public void interfaceIsSkipped() throws Exception {
        ClassLoader app = AppCompiler.compile(
                "app/P.java", presenter("P"),
                "app/I.java", """
                        package app;
                        import com.android.component.mvp.compiler.annotion.*;
                        @BindPresenters(@BindPresenter(presenter = P.class))
                        public interface I {
                        }
                        """);
        // No binder class file may exist for an interface host.
        assertNull(app.getResource("app/I$$PresenterBinder.class"));
    }
}
