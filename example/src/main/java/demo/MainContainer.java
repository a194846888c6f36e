/*
 * Container class tied back to MainActivity through @BindConfig.
 */
package demo;

import com.android.component.mvp.compiler.annotion.BindConfig;

@BindConfig(config = MainActivity.class)
public class MainContainer {
}
