/*
 * Empty component that MainActivity binds first, at resource 1.
 */
package demo;

import com.android.component.mvp.fragment.IComponent;

public class HeaderComponent implements IComponent {
}
