/*
 * Fragment reached through route path /detail in the generated route factory.
 */
package demo;

import com.android.component.arouter.compiler.annotion.ARouter;

@ARouter(path = "/detail")
public class DetailFragment extends BaseFragment {
}
