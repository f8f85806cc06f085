/*
 * Finds every top-level class in the app.binding package that implements ViewBinding, inflates
 * each one under Robolectric with the app theme, and checks that the root and every public View or
 * nested ViewBinding field on the result is non-null. bindingClasses lists the classes from the
 * compiled package directory, inflate tries three static factory shapes in turn, and snakeCase
 * turns a class name into its layout resource name. Concrete classes that no factory call produced
 * are then inflated by layout name through DataBindingUtil. Any that are still unreached fail the
 * final assertion.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBinding;

import com.satyblissed.learn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Every binding of app.binding inflates its layout through its own class, with each field bound. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingInflatesWithEachFieldBoundToAViewOfItsType() throws Exception {
        // Wrapping the application in AppTheme lets theme attribute references in the layouts
        // resolve during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // TreeSets keep the names sorted, so a failing assertEquals lists the missing bindings in
        // a stable order.
        Set<String> concrete = new TreeSet<>();
        Set<String> made = new TreeSet<>();
        for (Class<?> type : bindingClasses()) {
            if (!Modifier.isAbstract(type.getModifiers())) {
                concrete.add(type.getSimpleName());
            }
            // Each class gets a fresh FrameLayout as parent, so layout params come from a real
            // parent while nothing is attached.
            Object binding = inflate(type, inflater, new FrameLayout(context));
            // A null result means the class declares none of the three factory shapes. Its
            // concrete subclass can still be counted through made or through the DataBindingUtil
            // pass below.
            if (binding == null) {
                continue;
            }
            assertTrue(type.getSimpleName(), type.isInstance(binding));
            // The runtime class is recorded rather than type, so a generated subclass returned by
            // its base's inflate counts as reached.
            made.add(binding.getClass().getSimpleName());
            View root = binding instanceof ViewBinding ? ((ViewBinding) binding).getRoot() : null;
            assertNotNull(type.getSimpleName() + " root", root);
            // Walks up from the runtime class so that view fields declared on a generated base
            // class are checked too. It stops at ViewDataBinding or Object, which leaves the
            // library's own fields out.
            for (Class<?> c = binding.getClass(); c != ViewDataBinding.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Only public instance fields typed as View or ViewBinding (included layouts)
                    // must be bound; other fields may stay null.
                    if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())
                            && (View.class.isAssignableFrom(field.getType()) || ViewBinding.class.isAssignableFrom(field.getType()))) {
                        assertNotNull(c.getSimpleName() + "." + field.getName(), field.get(binding));
                    }
                }
            }
        }
        // every concrete binding class was reached through its own inflate/bind, its base's inflate,
        // or (with no static inflate anywhere) its layout through DataBindingUtil
        concrete.removeAll(made);
        for (String name : new ArrayList<>(concrete)) {
            // For example, NoInternetBindingImpl becomes NoInternetBinding and then no_internet.
            String layout = snakeCase(name.replace("Impl", ""));
            // getIdentifier returns 0 when no such layout exists, and the name then stays in
            // concrete and fails the test.
            int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
            if (id != 0 && Class.forName("app.binding." + name).isInstance(
                    DataBindingUtil.inflate(inflater, id, new FrameLayout(context), false))) {
                concrete.remove(name);
            }
        }
        concrete.remove("AppDataBinderMapper");
        assertEquals("bindings never inflated", new TreeSet<String>(), concrete);
    }

    /** Through its static inflate(inflater, parent, false), inflate(inflater), or its layout and bind(view). */
    private static Object inflate(Class<?> type, LayoutInflater inflater, ViewGroup parent) throws Exception {
        // The first pass takes any static inflate-named method whose second of three parameters is
        // a ViewGroup, and calls it with attachToParent false. getDeclaredMethods has no fixed
        // order, so the first match wins.
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().startsWith("inflate")
                    && method.getParameterCount() == 3 && method.getParameterTypes()[1] == ViewGroup.class) {
                return method.invoke(null, inflater, parent, false);
            }
        }
        // The second pass is the one-argument inflate(inflater), which takes no parent.
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals("inflate")
                    && method.getParameterCount() == 1) {
                return method.invoke(null, inflater);
            }
        }
        // The last pass inflates the layout named after the class and hands the view to bind. It
        // asserts that the layout exists rather than skipping the class.
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals("bind")
                    && method.getParameterCount() == 1) {
                String layout = snakeCase(type.getSimpleName());
                int id = inflater.getContext().getResources().getIdentifier(layout, "layout", inflater.getContext().getPackageName());
                assertTrue(type.getSimpleName() + ": no layout " + layout, id != 0);
                return method.invoke(null, inflater.inflate(id, parent, false));
            }
        }
        return null;
    }

    /** NoInternetBinding -> no_internet */
    private static String snakeCase(String bindingName) {
        // The regex puts an underscore between a lowercase letter or digit and a following
        // capital, so NoInternet becomes No_Internet and then no_internet. "Binding" is removed
        // wherever it occurs in the name.
        return bindingName.replace("Binding", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    private static List<Class<?>> bindingClasses() throws Exception {
        // The directory is found from the compiled AppDataBinderMapper.class resource, so the
        // classes must sit in a file-system directory that new File can open.
        File dir = new File(BindingLayoutsTest.class.getResource("/app/binding/AppDataBinderMapper.class").toURI()).getParentFile();
        List<Class<?>> classes = new ArrayList<>();
        // Sorting the file names makes the test order the same on every run.
        for (String name : new TreeSet<>(List.of(dir.list()))) {
            // Names containing $ are nested or anonymous classes, which are skipped.
            if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName("app.binding." + name.replace(".class", ""));
                if (ViewBinding.class.isAssignableFrom(type)) {
                    classes.add(type);
                }
            }
        }
        return classes;
    }
}
