/*
 * Fragment reached through route path /home in the generated route factory.
 */
package demo;

import com.android.component.arouter.compiler.annotion.ARouter;

@ARouter(path = "/home")
public class HomeFragment extends BaseFragment {
}
