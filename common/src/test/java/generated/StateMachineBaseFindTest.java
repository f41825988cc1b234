/*
 * Builds each UI root of the theme resource once, through an empty StateMachineBase subclass, and
 * checks the generated find methods against those built containers by reflection. ROOTS is the
 * expected list of roots and of the component names looked up in each. The first test matches
 * ROOTS against the resource, calls each listed find method on its root, and accounts for the
 * remaining find methods. The second test reads the theme's style keys and two app resources. All
 * state is static and filled in @BeforeClass, so both tests share the same built roots.
 */
package generated;

import com.codename1.components.InfiniteProgress;
import com.codename1.components.SpanButton;
import com.codename1.ui.Button;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.Slider;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.spinner.Picker;
import com.codename1.ui.util.Resources;
import com.codename1.ui.util.UIBuilder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Builds every root of /theme.res and checks that StateMachineBase's find methods reach their
 * components there with the type they cast to.
 */
public class StateMachineBaseFindTest {

    /** Root name to the components the code looks up in it (find method = "find" + name). */
    private static final Map<String, String> ROOTS = new LinkedHashMap<>();
    static {
        // Names are separated by single spaces for split(" "), and the method name uppercases only
        // the first letter, so "coffees" in Order is checked through findCoffees.
        ROOTS.put("Main", "LoginContainer Container21 EmailTF PasswordTF LoginButton FacebookLoginButton ForgotPassword SignupButton");
        ROOTS.put("Signup", "NameTF EmailTF PasswordTF PasswordTF2 Picker TextArea TermsButton FacebookSignupButton CancelButton SignupButton Label Container Container1");
        ROOTS.put("MyCards", "TopMessage Cards BottomMessage ScanButton OrderButton FavButton Container Container1");
        ROOTS.put("CardDisplay", "DisplayButton");
        ROOTS.put("Card", "Size AmountSlider Count CardDisplay RedeemButton Container7");
        ROOTS.put("Voucher", "Label Size CoffeeSize ExtrasList ExtraShot FlavourShot TimeDisplay TextArea DoneButton Container31");
        ROOTS.put("Orders", "SavedOrders Label1 NewOrderButton Container8");
        ROOTS.put("OrderSummary", "FirstLine OrderName InfiniteProgress MainContainer OrderStatus EditButton DeleteButton OrderButton");
        ROOTS.put("FavouriteCoffeeRow", "OrderName MainContainer EditButton DeleteButton OrderButton");
        ROOTS.put("Order", "Container9 OrderName TotalDisplay coffees Container10 AddCoffee Container11 SaveButton PlaceOrder");
        ROOTS.put("OrderCoffee", "Label1 Label2 Label3 EditButton RemoveButton");
        ROOTS.put("SummaryCoffeeLine", "Count Label");
        ROOTS.put("EditCoffee", "Container2 Label2 CoffeeName CountContainer Label3 CountController MinusButton Count AddButton "
                + "OptionsContainer Container3 Label31 TypeSelection Container4 Label311 SizeSelection MilkContainer Label4 MilkType "
                + "SweetnerContainer SweetnerType SweetnerCount Container5 Label1 AddExtraButton ExtrasList Notes Container1 CancelButton SaveButton");
        ROOTS.put("CoffeeOptions", "Type EditButton RemoveButton");
        ROOTS.put("CoffeeExtra", "Type NumericControls MinusButton NumericDisplay Count AddButton");
        ROOTS.put("EditFoodItem", "CoffeeName Count MinusButton AddButton FoodType FoodOptions Notes CancelButton SaveButton");
        ROOTS.put("NearMe", "LocationText BackButton Container6");
        ROOTS.put("OutletDetails", "Current Directions Call Done");
        ROOTS.put("OutletPopup", "OutletTitle NavigateButton PhoneButton SetButton CloseButton Container");
    }

    private static Resources res;
    private static StateMachineBase sm;
    /**
     * Root name to the container built from it, in the order getUIResourceNames returns.
     */
    private static final Map<String, Container> built = new LinkedHashMap<>();

    @BeforeClass
    public static void buildRoots() throws Exception {
        if (!Display.isInitialized()) {
            Display.init(new java.awt.Container());
        }
        // An empty anonymous subclass gives an instance to call createContainer and the find
        // methods on.
        sm = new StateMachineBase() {};
        // openLayered takes the resource path without its .res extension.
        res = Resources.openLayered("/theme");
        // Each class is registered under its simple name so the builder can create components of
        // these types when the resource names them.
        Class[] types = {Container.class, Slider.class, Form.class, Button.class, TextArea.class, InfiniteProgress.class,
                ComboBox.class, Dialog.class, Picker.class, Label.class, TextField.class, SpanButton.class};
        for (Class c : types) {
            UIBuilder.registerCustomComponent(c.getSimpleName(), c);
        }
        // Building runs on the EDT, and callSeriallyAndWait blocks until it ends, so built is
        // complete before any test reads it.
        Display.getInstance().callSeriallyAndWait(() -> {
            for (String root : res.getUIResourceNames()) {
                built.put(root, sm.createContainer(res, root));
            }
        });
    }

    @Test
    public void everyFindMethodFindsItsComponentInItsRoot() throws Exception {
        // Set equality ignores order; a root added to the resource but not to ROOTS, or the
        // reverse, fails here.
        assertEquals(ROOTS.keySet(), new HashSet<>(Arrays.asList(res.getUIResourceNames())));
        Set<String> unchecked = new HashSet<>();
        // getMethods includes inherited public methods; every find method taking one Component
        // starts out unchecked.
        for (Method m : StateMachineBase.class.getMethods()) {
            if (m.getName().startsWith("find") && Arrays.equals(m.getParameterTypes(), new Class[]{Component.class})) {
                unchecked.add(m.getName());
            }
        }
        for (Map.Entry<String, String> e : ROOTS.entrySet()) {
            Container root = built.get(e.getKey());
            assertEquals(e.getKey(), root.getName());
            for (String name : e.getValue().split(" ")) {
                // getMethod throws NoSuchMethodException when a listed name has no find method,
                // failing the test.
                Method m = StateMachineBase.class.getMethod("find" + Character.toUpperCase(name.charAt(0)) + name.substring(1), Component.class);
                // the generated method casts, so a component of the wrong type fails inside invoke
                Object found = m.invoke(sm, root);
                String where = e.getKey() + "/" + name;
                assertNotNull(where, found);
                // Besides non-null, the component must fit the declared return type and carry
                // exactly the listed name.
                assertTrue(where, m.getReturnType().isInstance(found));
                assertEquals(where, name, ((Component) found).getName());
                // A component name shared by several roots, such as EditButton, is checked in
                // each, and removing it twice is harmless.
                unchecked.remove(m.getName());
            }
        }
        // the find methods named after a container root are the ones left; they find that root
        for (String name : unchecked) {
            // Strips "find", so findOrderSummary maps to the root OrderSummary.
            String root = name.substring(4);
            assertTrue("no root holds the component of " + name, ROOTS.containsKey(root));
            // A missing root gives null here and so fails too.
            assertTrue(built.get(root) instanceof Container);
        }
        assertTrue(built.get("OutletPopup") instanceof Dialog);
        // the find methods that return Component are cast by the controllers (OrderDisplay, VoucherController, ...)
        Object[][] casts = {{"OrderSummary", "OrderName", TextArea.class}, {"FavouriteCoffeeRow", "OrderName", TextArea.class},
                {"Order", "OrderName", Label.class}, {"Voucher", "CoffeeSize", TextArea.class}, {"CoffeeExtra", "Type", TextArea.class}};
        // Each row is root name, component name and the class a controller casts that component
        // to.
        for (Object[] c : casts) {
            // findByName searches the given root by component name.
            assertTrue(c[0] + "/" + c[1], ((Class) c[2]).isInstance(sm.findByName((String) c[1], built.get((String) c[0]))));
        }
    }

    @Test
    public void themeStylesTheCodesUiidsAndHoldsTheAppsResources() {
        // The theme map keys styles as UIID.attribute, as the color lookups below rely on.
        Map theme = res.getTheme(res.getThemeResourceNames()[0]);
        // String.valueOf lets a Boolean or a String "true" pass alike.
        assertEquals("true", String.valueOf(theme.get("@includeNativeBool")));
        for (String uiid : "Stamp FreeText StampedFreeText MenuTitle MenuTitleAera MenuIcon TitleCommand TutorialText SideMenuTitle".split(" ")) {
            // A UIID counts as styled if it sets either its foreground or its background color.
            assertTrue(uiid, theme.containsKey(uiid + ".fgColor") || theme.containsKey(uiid + ".bgColor"));
        }
        assertNotNull(res.getImage("logo.png"));
        assertNotNull(res.getData("notification-sound.wav"));
    }
}
