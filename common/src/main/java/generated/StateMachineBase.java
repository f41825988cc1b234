/*
 * Starts a Codename One user interface built from a resource file and routes the builder's
 * lifecycle and event callbacks to one empty, overridable hook per named screen. startApp, or
 * createWidget, registers component type names, can install the first theme in the resource, and
 * builds the first screen. The builder then calls the overridden dispatchers here, which compare
 * the form or container name with nineteen fixed names and call the matching hook.
 * handleComponentAction does the same for component actions, matching first on the root
 * container's name and then on the component's name. The find methods fetch named components and
 * share one field, aboutToShowThisContainer, with the dispatchers, so a lookup made inside a
 * before-show hook can reach a screen that is not yet current.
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
import com.codename1.ui.List;
import com.codename1.ui.Slider;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.spinner.Picker;
import com.codename1.ui.util.Resources;
import com.codename1.ui.util.UIBuilder;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The class is abstract, and every per-screen hook below is either empty or returns false, so a
 * concrete subclass overrides only the hooks it needs. The name matching is done by the
 * dispatchers here, so an override runs only when the form, container, list or component name
 * equals the exact string its dispatcher tests; renaming a screen in the resource silently stops
 * its hooks from being called.
 */
public abstract class StateMachineBase extends UIBuilder { 
    /**
     * Holds the form or container that beforeShow or beforeShowContainer is preparing, so the
     * no-arg finders can search it while it is not yet the current form. Every matched branch of
     * the lifecycle dispatchers resets it to null once its hook returns, so outside a before-show
     * hook it is normally null and only the current form is searched.
     */
    private Container aboutToShowThisContainer;
    
    /**
     * this method should be used to initialize variables instead of
     * the constructor/class scope
     */
    protected void initVars() {}

    /**
     * startApp calls this once the resource is known. It receives the opened Resources when one is
     * available and otherwise the result of fetchResourceFile(); createWidget never calls it. The
     * constructor runs startApp, and Java applies a subclass's field initializers only after the
     * superclass constructor returns, so a field that is set here and also has an initializer ends
     * up with the initializer's value.
     */
    protected void initVars(Resources res) {
    }
    
    /**
     * Does all of its work through startApp, so constructing the object registers types, can load
     * the theme, and builds and shows the first screen straight away. The shorter constructors
     * below forward here with a null Resources or a null path.
     */
    public StateMachineBase(Resources res, String resPath, boolean loadTheme) {
        startApp(res, resPath, loadTheme);
    }
    
    /**
     * Runs the startup in a fixed order: initVars(), type registration, optional theme loading,
     * and then building the first screen. The type names must be registered before any screen is
     * built from the resource. The theme is installed before the first form is created, so that
     * form's components are made while the theme is active. The first form is returned whichever
     * branch builds it.
     */
    public Container startApp(Resources res, String resPath, boolean loadTheme) {
        initVars();
        // Maps each type name that may appear in the resource to the class the builder should
        // create. createWidget repeats the same twelve registrations, so a new type name must be
        // added to both lists to be available from either entry point.
        UIBuilder.registerCustomComponent("Container", Container.class);
        UIBuilder.registerCustomComponent("Slider", Slider.class);
        UIBuilder.registerCustomComponent("Form", Form.class);
        UIBuilder.registerCustomComponent("Button", Button.class);
        UIBuilder.registerCustomComponent("TextArea", TextArea.class);
        UIBuilder.registerCustomComponent("InfiniteProgress", InfiniteProgress.class);
        UIBuilder.registerCustomComponent("ComboBox", ComboBox.class);
        UIBuilder.registerCustomComponent("Dialog", Dialog.class);
        UIBuilder.registerCustomComponent("Picker", Picker.class);
        UIBuilder.registerCustomComponent("Label", Label.class);
        UIBuilder.registerCustomComponent("TextField", TextField.class);
        UIBuilder.registerCustomComponent("SpanButton", SpanButton.class);
        
        // When loadTheme is false no resource is opened here, so a null res stays null and the
        // createContainer branch below is taken.
        if(loadTheme) {
            if(res == null) {
                try {
                    // Chooses how to open the path when no Resources object was passed in. A path
                    // such as "/theme.res" goes through Resources.open and prints a warning. A
                    // path such as "/theme" goes through Resources.openLayered instead.
                    if(resPath.endsWith(".res")) {
                        res = Resources.open(resPath);
                        System.out.println("Warning: you should construct the state machine without the .res extension to allow theme overlays");
                    } else{
                        res = Resources.openLayered(resPath);
                    }
                } catch(IOException err){
                    err.printStackTrace();
                }
            }
            initTheme(res);
        }
        Form f;
        // When a Resources object is present, the builder is given both the path and the loaded
        // file before initVars(res) and showForm run, so both find the resource already in place.
        // getFirstFormName() decides which screen is shown; it is "Main" unless a subclass
        // overrides it.
        if(res != null) {
            setResourceFilePath(resPath);
            setResourceFile(res);
            initVars(res);
            f = showForm(getFirstFormName(), null);
        } else {
            // Without a Resources object, the form is built directly from resPath and cast to
            // Form. The cast throws ClassCastException if the first named root is not a Form.
            // initVars then receives whatever fetchResourceFile() returns.
            f = (Form)createContainer(resPath, getFirstFormName());
            initVars(fetchResourceFile());
            // The form is shown with f.show() rather than through showForm, so beforeShow and
            // postShow are called directly around it. This gives the first form the same before
            // and post hooks on this path as on the other.
            beforeShow(f);
            f.show();
            postShow(f);
        }
        return f;
    }
    
    /**
     * Gives the name of the first screen that startApp builds. Overriding it changes startApp
     * only, because createWidget always builds the literal "Main".
     */
    protected String getFirstFormName() {
        return "Main";
    }
    
    /**
     * Builds the "Main" root as a widget without showing it. It repeats startApp's initVars()
     * call, type registration and optional theme loading. Unlike startApp, it never stores the
     * resource on the builder, never calls initVars(res), and calls no show hooks itself.
     */
    public Container createWidget(Resources res, String resPath, boolean loadTheme) {
        initVars();
        UIBuilder.registerCustomComponent("Container", Container.class);
        UIBuilder.registerCustomComponent("Slider", Slider.class);
        UIBuilder.registerCustomComponent("Form", Form.class);
        UIBuilder.registerCustomComponent("Button", Button.class);
        UIBuilder.registerCustomComponent("TextArea", TextArea.class);
        UIBuilder.registerCustomComponent("InfiniteProgress", InfiniteProgress.class);
        UIBuilder.registerCustomComponent("ComboBox", ComboBox.class);
        UIBuilder.registerCustomComponent("Dialog", Dialog.class);
        UIBuilder.registerCustomComponent("Picker", Picker.class);
        UIBuilder.registerCustomComponent("Label", Label.class);
        UIBuilder.registerCustomComponent("TextField", TextField.class);
        UIBuilder.registerCustomComponent("SpanButton", SpanButton.class);
        
        if(loadTheme) {
            if(res == null) {
                try {
                    // Unlike startApp, this always opens the path with Resources.openLayered,
                    // including a path that ends in ".res", and prints no warning.
                    res = Resources.openLayered(resPath);
                } catch(IOException err){
                    err.printStackTrace();
                }
            }
            initTheme(res);
        }
        // Builds the root named "Main" from resPath. resPath is passed even when a Resources
        // object was supplied, and the container is returned without being shown.
        return createContainer(resPath, "Main");
    }
    
    /**
     * Installs only the first theme returned by getThemeResourceNames(). For theme names {"Theme",
     * "Alt"}, the properties of "Theme" are set on the UIManager and "Alt" is ignored. A null or
     * empty array leaves the current theme unchanged.
     */
    protected void initTheme(Resources res) {
        String[] themes = res.getThemeResourceNames();
        if(themes != null && themes.length > 0) {
            UIManager.getInstance().setThemeProps(res.getTheme(themes[0]));
        }
    }
    
    /**
     * Does nothing, so startApp does not run. No types are registered and no screen is built until
     * the subclass itself calls startApp or createWidget.
     */
    public StateMachineBase() {}
    
    /**
     * Passes a null Resources and requests the theme. startApp therefore opens resPath itself,
     * layered unless the path ends in ".res".
     */
    public StateMachineBase(String resPath) {
        this(null, resPath, true);
    }

    /**
     * Passes a null path together with the supplied Resources. When res is non-null, startApp
     * takes the showForm branch and records the null path with setResourceFilePath.
     */
    public StateMachineBase(Resources res) {
        this(res, null, true);
    }

    /**
     * With loadTheme false nothing is opened. A null res therefore leads startApp to build the
     * first form directly from resPath through createContainer.
     */
    public StateMachineBase(String resPath, boolean loadTheme) {
        this(null, resPath, loadTheme);
    }

    /**
     * Uses the supplied Resources with a null path. loadTheme decides only whether the first theme
     * of that resource is installed.
     */
    public StateMachineBase(Resources res, boolean loadTheme) {
        this(res, null, loadTheme);
    }
    
    
    /**
     * Searches only beneath the given root, so it can reach components of a container that is not
     * shown as the current form. The cast throws ClassCastException if the component named
     * FavouriteCoffeeRow there is not a Container.
     */
    public Container findFavouriteCoffeeRow(Component root) {
        return (Container)findByName("FavouriteCoffeeRow", root);
    }

    /**
     * First searches the form Display reports as current. Only if that finds nothing does it
     * search aboutToShowThisContainer, which the before-show dispatchers set to the screen being
     * prepared. Inside a hook such as beforeOrders, the Orders form has not been shown yet, so the
     * second search is the one that can find its components. When both searches miss, null is
     * returned.
     */
    public Container findFavouriteCoffeeRow() {
        Container cmp = (Container)findByName("FavouriteCoffeeRow", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("FavouriteCoffeeRow", aboutToShowThisContainer);
        }
        return cmp;
    }

    /**
     * The name CancelButton is used under three roots in handleComponentAction: EditFoodItem,
     * EditCoffee and Signup. Passing a root limits the search to one of those screens.
     */
    public Button findCancelButton(Component root) {
        return (Button)findByName("CancelButton", root);
    }

    /**
     * Because several screens use this name, the no-arg lookup returns whichever CancelButton the
     * search reaches in the current form, or in the screen being prepared.
     */
    public Button findCancelButton() {
        Button cmp = (Button)findByName("CancelButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("CancelButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    /**
     * Names are compared whole, so "Size" never matches the SizeSelection combo box. The result is
     * cast to Label.
     */
    public Label findSize(Component root) {
        return (Label)findByName("Size", root);
    }

    public Label findSize() {
        Label cmp = (Label)findByName("Size", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Size", aboutToShowThisContainer);
        }
        return cmp;
    }

    /**
     * The cast relies on the component being a Slider, one of the twelve type names registered in
     * startApp and createWidget.
     */
    public Slider findAmountSlider(Component root) {
        return (Slider)findByName("AmountSlider", root);
    }

    /**
     * Returns null when no component named AmountSlider exists either in the current form or in
     * the screen being prepared.
     */
    public Slider findAmountSlider() {
        Slider cmp = (Slider)findByName("AmountSlider", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Slider)findByName("AmountSlider", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findCount(Component root) {
        return (Label)findByName("Count", root);
    }

    /**
     * Matches only the exact name Count; the CountController and CountContainer containers have
     * separate finders.
     */
    public Label findCount() {
        Label cmp = (Label)findByName("Count", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Count", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findLoginButton(Component root) {
        return (Button)findByName("LoginButton", root);
    }

    /**
     * When its root is Main, actions from this button reach onMain_LoginButtonAction through
     * handleComponentAction.
     */
    public Button findLoginButton() {
        Button cmp = (Button)findByName("LoginButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("LoginButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findRemoveButton(Component root) {
        return (Button)findByName("RemoveButton", root);
    }

    /**
     * RemoveButton appears under both the CoffeeOptions and OrderCoffee roots in the action
     * dispatcher, so this lookup does not say which screen the button belongs to.
     */
    public Button findRemoveButton() {
        Button cmp = (Button)findByName("RemoveButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("RemoveButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public ComboBox findSizeSelection(Component root) {
        return (ComboBox)findByName("SizeSelection", root);
    }

    /**
     * setListModel also matches this name and routes it to initListModelSizeSelection. The
     * EditCoffee branch of handleComponentAction matches it too, for selection actions.
     */
    public ComboBox findSizeSelection() {
        ComboBox cmp = (ComboBox)findByName("SizeSelection", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (ComboBox)findByName("SizeSelection", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextArea findTimeDisplay(Component root) {
        return (TextArea)findByName("TimeDisplay", root);
    }

    /**
     * Cast to TextArea. Under the Voucher root, its actions are routed to
     * onVoucher_TimeDisplayAction.
     */
    public TextArea findTimeDisplay() {
        TextArea cmp = (TextArea)findByName("TimeDisplay", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextArea)findByName("TimeDisplay", aboutToShowThisContainer);
        }
        return cmp;
    }

    public InfiniteProgress findInfiniteProgress(Component root) {
        return (InfiniteProgress)findByName("InfiniteProgress", root);
    }

    /**
     * The component's name is the same as its class name; both the search string and the cast use
     * InfiniteProgress, which is one of the registered types.
     */
    public InfiniteProgress findInfiniteProgress() {
        InfiniteProgress cmp = (InfiniteProgress)findByName("InfiniteProgress", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (InfiniteProgress)findByName("InfiniteProgress", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findFacebookSignupButton(Component root) {
        return (Button)findByName("FacebookSignupButton", root);
    }

    public Button findFacebookSignupButton() {
        Button cmp = (Button)findByName("FacebookSignupButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("FacebookSignupButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findFacebookLoginButton(Component root) {
        return (Button)findByName("FacebookLoginButton", root);
    }

    public Button findFacebookLoginButton() {
        Button cmp = (Button)findByName("FacebookLoginButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("FacebookLoginButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findNumericDisplay(Component root) {
        return (Container)findByName("NumericDisplay", root);
    }

    /**
     * Returns the NumericDisplay container, or null when neither the current form nor the screen
     * being prepared holds it.
     */
    public Container findNumericDisplay() {
        Container cmp = (Container)findByName("NumericDisplay", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("NumericDisplay", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findForgotPassword(Component root) {
        return (Button)findByName("ForgotPassword", root);
    }

    /**
     * Cast to Button; under the Main root its actions go to onMain_ForgotPasswordAction.
     */
    public Button findForgotPassword() {
        Button cmp = (Button)findByName("ForgotPassword", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("ForgotPassword", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLabel311(Component root) {
        return (Label)findByName("Label311", root);
    }

    /**
     * Label311 and Label31 below are separate names. Because matching is exact, neither finder
     * returns the other's label.
     */
    public Label findLabel311() {
        Label cmp = (Label)findByName("Label311", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Label311", aboutToShowThisContainer);
        }
        return cmp;
    }

    public ComboBox findSweetnerType(Component root) {
        return (ComboBox)findByName("SweetnerType", root);
    }

    /**
     * The string must stay identical to the component name in the resource and to the string
     * tested in setListModel and handleComponentAction, since all three are exact matches.
     */
    public ComboBox findSweetnerType() {
        ComboBox cmp = (ComboBox)findByName("SweetnerType", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (ComboBox)findByName("SweetnerType", aboutToShowThisContainer);
        }
        return cmp;
    }

    public SpanButton findCurrent(Component root) {
        return (SpanButton)findByName("Current", root);
    }

    /**
     * Cast to SpanButton. handleComponentAction replaces a component with a lead parent whose
     * class is a Container subclass, so a click inside this compound button can be dispatched
     * under the name Current to onOutletDetails_CurrentAction.
     */
    public SpanButton findCurrent() {
        SpanButton cmp = (SpanButton)findByName("Current", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (SpanButton)findByName("Current", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLabel31(Component root) {
        return (Label)findByName("Label31", root);
    }

    public Label findLabel31() {
        Label cmp = (Label)findByName("Label31", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Label31", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findAddCoffee(Component root) {
        return (Button)findByName("AddCoffee", root);
    }

    /**
     * Under the Order root, its actions go to onOrder_AddCoffeeAction.
     */
    public Button findAddCoffee() {
        Button cmp = (Button)findByName("AddCoffee", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("AddCoffee", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findLoginContainer(Component root) {
        return (Container)findByName("LoginContainer", root);
    }

    /**
     * Cast to Container; no branch in handleComponentAction tests the name LoginContainer.
     */
    public Container findLoginContainer() {
        Container cmp = (Container)findByName("LoginContainer", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("LoginContainer", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findMinusButton(Component root) {
        return (Button)findByName("MinusButton", root);
    }

    /**
     * MinusButton is dispatched separately under the EditFoodItem, EditCoffee and CoffeeExtra
     * roots, so the no-arg form may return the button of any screen that holds one.
     */
    public Button findMinusButton() {
        Button cmp = (Button)findByName("MinusButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("MinusButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public ComboBox findSweetnerCount(Component root) {
        return (ComboBox)findByName("SweetnerCount", root);
    }

    /**
     * SweetnerCount is one of the five names setListModel routes to its own list-model hook, here
     * initListModelSweetnerCount.
     */
    public ComboBox findSweetnerCount() {
        ComboBox cmp = (ComboBox)findByName("SweetnerCount", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (ComboBox)findByName("SweetnerCount", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findFlavourShot(Component root) {
        return (Label)findByName("FlavourShot", root);
    }

    public Label findFlavourShot() {
        Label cmp = (Label)findByName("FlavourShot", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("FlavourShot", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findOrderStatus(Component root) {
        return (Label)findByName("OrderStatus", root);
    }

    /**
     * Cast to Label; no branch in handleComponentAction tests the name OrderStatus.
     */
    public Label findOrderStatus() {
        Label cmp = (Label)findByName("OrderStatus", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("OrderStatus", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findExtraShot(Component root) {
        return (Label)findByName("ExtraShot", root);
    }

    public Label findExtraShot() {
        Label cmp = (Label)findByName("ExtraShot", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("ExtraShot", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findNumericControls(Component root) {
        return (Container)findByName("NumericControls", root);
    }

    /**
     * Cast to Container, so a component named NumericControls of a non-container type would throw
     * ClassCastException here.
     */
    public Container findNumericControls() {
        Container cmp = (Container)findByName("NumericControls", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("NumericControls", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findDeleteButton(Component root) {
        return (Button)findByName("DeleteButton", root);
    }

    /**
     * DeleteButton is matched under both the FavouriteCoffeeRow and OrderSummary roots, each with
     * its own handler.
     */
    public Button findDeleteButton() {
        Button cmp = (Button)findByName("DeleteButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("DeleteButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextArea findBottomMessage(Component root) {
        return (TextArea)findByName("BottomMessage", root);
    }

    /**
     * Cast to TextArea; under the MyCards root its actions go to onMyCards_BottomMessageAction.
     */
    public TextArea findBottomMessage() {
        TextArea cmp = (TextArea)findByName("BottomMessage", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextArea)findByName("BottomMessage", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findCoffeeOptions(Component root) {
        return (Container)findByName("CoffeeOptions", root);
    }

    /**
     * CoffeeOptions is also one of the nineteen screen names in the lifecycle dispatchers. This
     * finder looks it up as a component, not as a screen.
     */
    public Container findCoffeeOptions() {
        Container cmp = (Container)findByName("CoffeeOptions", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("CoffeeOptions", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findCall(Component root) {
        return (Button)findByName("Call", root);
    }

    /**
     * Under the OutletDetails root, its actions go to onOutletDetails_CallAction.
     */
    public Button findCall() {
        Button cmp = (Button)findByName("Call", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("Call", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findFavButton(Component root) {
        return (Button)findByName("FavButton", root);
    }

    /**
     * Under the MyCards root, its actions go to onMyCards_FavButtonAction.
     */
    public Button findFavButton() {
        Button cmp = (Button)findByName("FavButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("FavButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    /**
     * Declared and cast as Component, so the cast cannot fail for any component found; callers
     * must cast to a narrower type themselves.
     */
    public Component findCoffeeSize(Component root) {
        return (Component)findByName("CoffeeSize", root);
    }

    /**
     * Same fallback as the other finders. Under the Voucher root, CoffeeSize actions go to
     * onVoucher_CoffeeSizeAction.
     */
    public Component findCoffeeSize() {
        Component cmp = (Component)findByName("CoffeeSize", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Component)findByName("CoffeeSize", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findCoffeeExtra(Component root) {
        return (Container)findByName("CoffeeExtra", root);
    }

    /**
     * CoffeeExtra is also a screen name in the dispatchers, and its root routes the Type,
     * MinusButton and AddButton actions.
     */
    public Container findCoffeeExtra() {
        Container cmp = (Container)findByName("CoffeeExtra", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("CoffeeExtra", aboutToShowThisContainer);
        }
        return cmp;
    }

    /**
     * Searches for the lowercase name "coffees". A component named "Coffees" is not matched, since
     * the comparison is exact and case-sensitive.
     */
    public Container findCoffees(Component root) {
        return (Container)findByName("coffees", root);
    }

    /**
     * Uses the same lowercase "coffees" string for both searches.
     */
    public Container findCoffees() {
        Container cmp = (Container)findByName("coffees", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("coffees", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findTermsButton(Component root) {
        return (Button)findByName("TermsButton", root);
    }

    /**
     * Under the Signup root, its actions go to onSignup_TermsButtonAction.
     */
    public Button findTermsButton() {
        Button cmp = (Button)findByName("TermsButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("TermsButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findBackButton(Component root) {
        return (Button)findByName("BackButton", root);
    }

    /**
     * Under the NearMe root, its actions go to onNearMe_BackButtonAction, the only action that
     * root routes.
     */
    public Button findBackButton() {
        Button cmp = (Button)findByName("BackButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("BackButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextField findPasswordTF2(Component root) {
        return (TextField)findByName("PasswordTF2", root);
    }

    /**
     * PasswordTF2 and PasswordTF are separate names, and the Signup root dispatches each one to
     * its own handler.
     */
    public TextField findPasswordTF2() {
        TextField cmp = (TextField)findByName("PasswordTF2", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextField)findByName("PasswordTF2", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Component findType(Component root) {
        return (Component)findByName("Type", root);
    }

    /**
     * Returned as Component, so any component named Type is accepted. Under the CoffeeExtra root,
     * its actions go to onCoffeeExtra_TypeAction.
     */
    public Component findType() {
        Component cmp = (Component)findByName("Type", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Component)findByName("Type", aboutToShowThisContainer);
        }
        return cmp;
    }

    public ComboBox findTypeSelection(Component root) {
        return (ComboBox)findByName("TypeSelection", root);
    }

    /**
     * Also matched by setListModel, which sends it to initListModelTypeSelection, and by the
     * EditCoffee action branch.
     */
    public ComboBox findTypeSelection() {
        ComboBox cmp = (ComboBox)findByName("TypeSelection", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (ComboBox)findByName("TypeSelection", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextField findEmailTF(Component root) {
        return (TextField)findByName("EmailTF", root);
    }

    /**
     * EmailTF is used under both the Main and Signup roots, and each root has its own handler.
     */
    public TextField findEmailTF() {
        TextField cmp = (TextField)findByName("EmailTF", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextField)findByName("EmailTF", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findTotalDisplay(Component root) {
        return (Label)findByName("TotalDisplay", root);
    }

    /**
     * Cast to Label; no branch in handleComponentAction tests the name TotalDisplay.
     */
    public Label findTotalDisplay() {
        Label cmp = (Label)findByName("TotalDisplay", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("TotalDisplay", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findSweetnerContainer(Component root) {
        return (Container)findByName("SweetnerContainer", root);
    }

    public Container findSweetnerContainer() {
        Container cmp = (Container)findByName("SweetnerContainer", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("SweetnerContainer", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextArea findTopMessage(Component root) {
        return (TextArea)findByName("TopMessage", root);
    }

    /**
     * Cast to TextArea; under the MyCards root its actions go to onMyCards_TopMessageAction.
     */
    public TextArea findTopMessage() {
        TextArea cmp = (TextArea)findByName("TopMessage", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextArea)findByName("TopMessage", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findDoneButton(Component root) {
        return (Button)findByName("DoneButton", root);
    }

    /**
     * DoneButton and Done below are different names. DoneButton is routed under the Voucher root,
     * and Done under OutletDetails.
     */
    public Button findDoneButton() {
        Button cmp = (Button)findByName("DoneButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("DoneButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findEditButton(Component root) {
        return (Button)findByName("EditButton", root);
    }

    /**
     * EditButton is matched under four roots (FavouriteCoffeeRow, CoffeeOptions, OrderSummary and
     * OrderCoffee), so pass a root when a specific screen's button is needed.
     */
    public Button findEditButton() {
        Button cmp = (Button)findByName("EditButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("EditButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findFoodOptions(Component root) {
        return (Container)findByName("FoodOptions", root);
    }

    public Container findFoodOptions() {
        Container cmp = (Container)findByName("FoodOptions", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("FoodOptions", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findDone(Component root) {
        return (Button)findByName("Done", root);
    }

    /**
     * Under the OutletDetails root, its actions go to onOutletDetails_DoneAction.
     */
    public Button findDone() {
        Button cmp = (Button)findByName("Done", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("Done", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer9(Component root) {
        return (Container)findByName("Container9", root);
    }

    /**
     * The numeric suffix is part of the name, so Container9 never matches Container or Container1.
     */
    public Container findContainer9() {
        Container cmp = (Container)findByName("Container9", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container9", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextArea findTextArea(Component root) {
        return (TextArea)findByName("TextArea", root);
    }

    /**
     * "TextArea" here is a component name, not a type. It is routed under both the Signup and
     * Voucher roots.
     */
    public TextArea findTextArea() {
        TextArea cmp = (TextArea)findByName("TextArea", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextArea)findByName("TextArea", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findOrderSummary(Component root) {
        return (Container)findByName("OrderSummary", root);
    }

    /**
     * OrderSummary is also a screen name in the lifecycle dispatchers; here it is looked up as a
     * component of the current form.
     */
    public Container findOrderSummary() {
        Container cmp = (Container)findByName("OrderSummary", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("OrderSummary", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer3(Component root) {
        return (Container)findByName("Container3", root);
    }

    public Container findContainer3() {
        Container cmp = (Container)findByName("Container3", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container3", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLabel(Component root) {
        return (Label)findByName("Label", root);
    }

    /**
     * Matches only a component named exactly "Label"; Label1 through Label4, Label31 and Label311
     * each need their own finder.
     */
    public Label findLabel() {
        Label cmp = (Label)findByName("Label", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Label", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer11(Component root) {
        return (Container)findByName("Container11", root);
    }

    public Container findContainer11() {
        Container cmp = (Container)findByName("Container11", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container11", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer4(Component root) {
        return (Container)findByName("Container4", root);
    }

    public Container findContainer4() {
        Container cmp = (Container)findByName("Container4", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container4", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findCardDisplay(Component root) {
        return (Container)findByName("CardDisplay", root);
    }

    public Container findCardDisplay() {
        Container cmp = (Container)findByName("CardDisplay", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("CardDisplay", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer10(Component root) {
        return (Container)findByName("Container10", root);
    }

    public Container findContainer10() {
        Container cmp = (Container)findByName("Container10", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container10", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer1(Component root) {
        return (Container)findByName("Container1", root);
    }

    public Container findContainer1() {
        Container cmp = (Container)findByName("Container1", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container1", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findSaveButton(Component root) {
        return (Button)findByName("SaveButton", root);
    }

    public Button findSaveButton() {
        Button cmp = (Button)findByName("SaveButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("SaveButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer2(Component root) {
        return (Container)findByName("Container2", root);
    }

    public Container findContainer2() {
        Container cmp = (Container)findByName("Container2", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container2", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer7(Component root) {
        return (Container)findByName("Container7", root);
    }

    public Container findContainer7() {
        Container cmp = (Container)findByName("Container7", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container7", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer8(Component root) {
        return (Container)findByName("Container8", root);
    }

    public Container findContainer8() {
        Container cmp = (Container)findByName("Container8", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container8", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer5(Component root) {
        return (Container)findByName("Container5", root);
    }

    public Container findContainer5() {
        Container cmp = (Container)findByName("Container5", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container5", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer6(Component root) {
        return (Container)findByName("Container6", root);
    }

    public Container findContainer6() {
        Container cmp = (Container)findByName("Container6", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container6", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer(Component root) {
        return (Container)findByName("Container", root);
    }

    /**
     * Matches only the exact name "Container", not any of the numbered containers.
     */
    public Container findContainer() {
        Container cmp = (Container)findByName("Container", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container", aboutToShowThisContainer);
        }
        return cmp;
    }

    public ComboBox findMilkType(Component root) {
        return (ComboBox)findByName("MilkType", root);
    }

    /**
     * MilkType is routed by setListModel to initListModelMilkType, and by the EditCoffee action
     * branch to onEditCoffee_MilkTypeAction.
     */
    public ComboBox findMilkType() {
        ComboBox cmp = (ComboBox)findByName("MilkType", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (ComboBox)findByName("MilkType", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextArea findOutletTitle(Component root) {
        return (TextArea)findByName("OutletTitle", root);
    }

    /**
     * Cast to TextArea; under the OutletPopup root its actions go to
     * onOutletPopup_OutletTitleAction.
     */
    public TextArea findOutletTitle() {
        TextArea cmp = (TextArea)findByName("OutletTitle", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextArea)findByName("OutletTitle", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findAddButton(Component root) {
        return (Button)findByName("AddButton", root);
    }

    /**
     * AddButton has separate handlers under the EditFoodItem, EditCoffee and CoffeeExtra roots.
     */
    public Button findAddButton() {
        Button cmp = (Button)findByName("AddButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("AddButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findOrderCoffee(Component root) {
        return (Container)findByName("OrderCoffee", root);
    }

    public Container findOrderCoffee() {
        Container cmp = (Container)findByName("OrderCoffee", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("OrderCoffee", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findCards(Component root) {
        return (Container)findByName("Cards", root);
    }

    /**
     * Cards differs from the screen names Card and MyCards, so the exact comparison finds only the
     * component named Cards.
     */
    public Container findCards() {
        Container cmp = (Container)findByName("Cards", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Cards", aboutToShowThisContainer);
        }
        return cmp;
    }

    public SpanButton findFoodType(Component root) {
        return (SpanButton)findByName("FoodType", root);
    }

    /**
     * Cast to SpanButton. Under the EditFoodItem root, its actions can be reported under this name
     * by way of the lead-parent substitution in handleComponentAction.
     */
    public SpanButton findFoodType() {
        SpanButton cmp = (SpanButton)findByName("FoodType", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (SpanButton)findByName("FoodType", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findSavedOrders(Component root) {
        return (Container)findByName("SavedOrders", root);
    }

    public Container findSavedOrders() {
        Container cmp = (Container)findByName("SavedOrders", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("SavedOrders", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findNavigateButton(Component root) {
        return (Button)findByName("NavigateButton", root);
    }

    /**
     * Under the OutletPopup root, its actions go to onOutletPopup_NavigateButtonAction.
     */
    public Button findNavigateButton() {
        Button cmp = (Button)findByName("NavigateButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("NavigateButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findDisplayButton(Component root) {
        return (Button)findByName("DisplayButton", root);
    }

    public Button findDisplayButton() {
        Button cmp = (Button)findByName("DisplayButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("DisplayButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findOrderButton(Component root) {
        return (Button)findByName("OrderButton", root);
    }

    /**
     * OrderButton is routed under the FavouriteCoffeeRow, MyCards and OrderSummary roots, each to
     * a different handler.
     */
    public Button findOrderButton() {
        Button cmp = (Button)findByName("OrderButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("OrderButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer21(Component root) {
        return (Container)findByName("Container21", root);
    }

    public Container findContainer21() {
        Container cmp = (Container)findByName("Container21", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container21", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findExtrasList(Component root) {
        return (Container)findByName("ExtrasList", root);
    }

    public Container findExtrasList() {
        Container cmp = (Container)findByName("ExtrasList", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("ExtrasList", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findMainContainer(Component root) {
        return (Container)findByName("MainContainer", root);
    }

    public Container findMainContainer() {
        Container cmp = (Container)findByName("MainContainer", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("MainContainer", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findPlaceOrder(Component root) {
        return (Button)findByName("PlaceOrder", root);
    }

    /**
     * Under the Order root, its actions go to onOrder_PlaceOrderAction.
     */
    public Button findPlaceOrder() {
        Button cmp = (Button)findByName("PlaceOrder", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("PlaceOrder", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findSetButton(Component root) {
        return (Button)findByName("SetButton", root);
    }

    public Button findSetButton() {
        Button cmp = (Button)findByName("SetButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("SetButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findContainer31(Component root) {
        return (Container)findByName("Container31", root);
    }

    public Container findContainer31() {
        Container cmp = (Container)findByName("Container31", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("Container31", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextField findPasswordTF(Component root) {
        return (TextField)findByName("PasswordTF", root);
    }

    /**
     * PasswordTF is handled under both the Main and Signup roots.
     */
    public TextField findPasswordTF() {
        TextField cmp = (TextField)findByName("PasswordTF", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextField)findByName("PasswordTF", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Component findOrderName(Component root) {
        return (Component)findByName("OrderName", root);
    }

    /**
     * Returned as Component. OrderName actions are dispatched under both the FavouriteCoffeeRow
     * and OrderSummary roots.
     */
    public Component findOrderName() {
        Component cmp = (Component)findByName("OrderName", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Component)findByName("OrderName", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findDirections(Component root) {
        return (Button)findByName("Directions", root);
    }

    public Button findDirections() {
        Button cmp = (Button)findByName("Directions", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("Directions", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findSignupButton(Component root) {
        return (Button)findByName("SignupButton", root);
    }

    /**
     * SignupButton appears under both the Main and Signup roots, which route it to different
     * handlers.
     */
    public Button findSignupButton() {
        Button cmp = (Button)findByName("SignupButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("SignupButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findSummaryCoffeeLine(Component root) {
        return (Container)findByName("SummaryCoffeeLine", root);
    }

    public Container findSummaryCoffeeLine() {
        Container cmp = (Container)findByName("SummaryCoffeeLine", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("SummaryCoffeeLine", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findCountController(Component root) {
        return (Container)findByName("CountController", root);
    }

    public Container findCountController() {
        Container cmp = (Container)findByName("CountController", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("CountController", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLabel4(Component root) {
        return (Label)findByName("Label4", root);
    }

    public Label findLabel4() {
        Label cmp = (Label)findByName("Label4", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Label4", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Picker findPicker(Component root) {
        return (Picker)findByName("Picker", root);
    }

    /**
     * Cast to Picker, a registered type. Under the Signup root, its actions go to
     * onSignup_PickerAction.
     */
    public Picker findPicker() {
        Picker cmp = (Picker)findByName("Picker", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Picker)findByName("Picker", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findOptionsContainer(Component root) {
        return (Container)findByName("OptionsContainer", root);
    }

    public Container findOptionsContainer() {
        Container cmp = (Container)findByName("OptionsContainer", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("OptionsContainer", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findCountContainer(Component root) {
        return (Container)findByName("CountContainer", root);
    }

    public Container findCountContainer() {
        Container cmp = (Container)findByName("CountContainer", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("CountContainer", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextArea findNotes(Component root) {
        return (TextArea)findByName("Notes", root);
    }

    /**
     * Notes is routed separately under the EditFoodItem and EditCoffee roots.
     */
    public TextArea findNotes() {
        TextArea cmp = (TextArea)findByName("Notes", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextArea)findByName("Notes", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findMilkContainer(Component root) {
        return (Container)findByName("MilkContainer", root);
    }

    public Container findMilkContainer() {
        Container cmp = (Container)findByName("MilkContainer", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("MilkContainer", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findAddExtraButton(Component root) {
        return (Button)findByName("AddExtraButton", root);
    }

    /**
     * Under the EditCoffee root, its actions go to onEditCoffee_AddExtraButtonAction.
     */
    public Button findAddExtraButton() {
        Button cmp = (Button)findByName("AddExtraButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("AddExtraButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findScanButton(Component root) {
        return (Button)findByName("ScanButton", root);
    }

    /**
     * Under the MyCards root, its actions go to onMyCards_ScanButtonAction.
     */
    public Button findScanButton() {
        Button cmp = (Button)findByName("ScanButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("ScanButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLabel1(Component root) {
        return (Label)findByName("Label1", root);
    }

    public Label findLabel1() {
        Label cmp = (Label)findByName("Label1", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Label1", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLabel3(Component root) {
        return (Label)findByName("Label3", root);
    }

    public Label findLabel3() {
        Label cmp = (Label)findByName("Label3", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Label3", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLabel2(Component root) {
        return (Label)findByName("Label2", root);
    }

    public Label findLabel2() {
        Label cmp = (Label)findByName("Label2", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("Label2", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findCloseButton(Component root) {
        return (Button)findByName("CloseButton", root);
    }

    /**
     * Under the OutletPopup root, its actions go to onOutletPopup_CloseButtonAction.
     */
    public Button findCloseButton() {
        Button cmp = (Button)findByName("CloseButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("CloseButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextField findCoffeeName(Component root) {
        return (TextField)findByName("CoffeeName", root);
    }

    /**
     * Cast to TextField. CoffeeName is dispatched under both the EditFoodItem and EditCoffee
     * roots.
     */
    public TextField findCoffeeName() {
        TextField cmp = (TextField)findByName("CoffeeName", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextField)findByName("CoffeeName", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Label findLocationText(Component root) {
        return (Label)findByName("LocationText", root);
    }

    public Label findLocationText() {
        Label cmp = (Label)findByName("LocationText", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Label)findByName("LocationText", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findPhoneButton(Component root) {
        return (Button)findByName("PhoneButton", root);
    }

    public Button findPhoneButton() {
        Button cmp = (Button)findByName("PhoneButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("PhoneButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Container findFirstLine(Component root) {
        return (Container)findByName("FirstLine", root);
    }

    public Container findFirstLine() {
        Container cmp = (Container)findByName("FirstLine", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Container)findByName("FirstLine", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findRedeemButton(Component root) {
        return (Button)findByName("RedeemButton", root);
    }

    /**
     * Under the Card root, its actions go to onCard_RedeemButtonAction, the only action that root
     * routes.
     */
    public Button findRedeemButton() {
        Button cmp = (Button)findByName("RedeemButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("RedeemButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    public TextField findNameTF(Component root) {
        return (TextField)findByName("NameTF", root);
    }

    /**
     * Under the Signup root, its actions go to onSignup_NameTFAction.
     */
    public TextField findNameTF() {
        TextField cmp = (TextField)findByName("NameTF", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (TextField)findByName("NameTF", aboutToShowThisContainer);
        }
        return cmp;
    }

    public Button findNewOrderButton(Component root) {
        return (Button)findByName("NewOrderButton", root);
    }

    /**
     * Under the Orders root, its actions go to onOrders_NewOrderButtonAction, the only action that
     * root routes.
     */
    public Button findNewOrderButton() {
        Button cmp = (Button)findByName("NewOrderButton", Display.getInstance().getCurrent());
        if(cmp == null && aboutToShowThisContainer != null) {
            cmp = (Button)findByName("NewOrderButton", aboutToShowThisContainer);
        }
        return cmp;
    }

    /**
     * Called by the builder when a form is left. It compares the form's name with the nineteen
     * screen names, in a fixed order, and calls the matching exit hook. Unlike beforeShow, it does
     * not set aboutToShowThisContainer first.
     */
    @Override
    protected void exitForm(Form f)  {
        // Each test calls equals on the string literal, so a form with a null name fails every
        // test and no hook runs. Matching is exact: a form named "Orders" fails the first four
        // tests and reaches exitOrders, while "Order" reaches exitOrder only at the thirteenth
        // test.
        if("OutletDetails".equals(f.getName())) {
            exitOutletDetails(f);
            // The field is cleared after the hook returns, so finders called later do not search a
            // screen that is being left. A name outside the list leaves the field as it was.
            aboutToShowThisContainer = null;
            return;
        }
        if("FavouriteCoffeeRow".equals(f.getName())) {
            exitFavouriteCoffeeRow(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditFoodItem".equals(f.getName())) {
            exitEditFoodItem(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Card".equals(f.getName())) {
            exitCard(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Orders".equals(f.getName())) {
            exitOrders(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditCoffee".equals(f.getName())) {
            exitEditCoffee(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeOptions".equals(f.getName())) {
            exitCoffeeOptions(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeExtra".equals(f.getName())) {
            exitCoffeeExtra(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("MyCards".equals(f.getName())) {
            exitMyCards(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderSummary".equals(f.getName())) {
            exitOrderSummary(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CardDisplay".equals(f.getName())) {
            exitCardDisplay(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderCoffee".equals(f.getName())) {
            exitOrderCoffee(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Order".equals(f.getName())) {
            exitOrder(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Signup".equals(f.getName())) {
            exitSignup(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("SummaryCoffeeLine".equals(f.getName())) {
            exitSummaryCoffeeLine(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("NearMe".equals(f.getName())) {
            exitNearMe(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Voucher".equals(f.getName())) {
            exitVoucher(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OutletPopup".equals(f.getName())) {
            exitOutletPopup(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Main".equals(f.getName())) {
            exitMain(f);
            aboutToShowThisContainer = null;
            return;
        }
    }

    /**
     * Empty default, called only for a form whose name is exactly OutletDetails; each exit hook
     * below follows the same pattern for its own screen name.
     */
    protected void exitOutletDetails(Form f) {
    }
    protected void exitFavouriteCoffeeRow(Form f) {
    }
    protected void exitEditFoodItem(Form f) {
    }
    protected void exitCard(Form f) {
    }
    protected void exitOrders(Form f) {
    }
    protected void exitEditCoffee(Form f) {
    }
    protected void exitCoffeeOptions(Form f) {
    }
    protected void exitCoffeeExtra(Form f) {
    }
    protected void exitMyCards(Form f) {
    }
    protected void exitOrderSummary(Form f) {
    }
    protected void exitCardDisplay(Form f) {
    }
    protected void exitOrderCoffee(Form f) {
    }
    protected void exitOrder(Form f) {
    }
    protected void exitSignup(Form f) {
    }
    protected void exitSummaryCoffeeLine(Form f) {
    }
    protected void exitNearMe(Form f) {
    }
    protected void exitVoucher(Form f) {
    }
    protected void exitOutletPopup(Form f) {
    }
    protected void exitMain(Form f) {
    }

    /**
     * Called before a form is shown. It exposes the form to the no-arg finders, calls the before
     * hook for its name, and then hides the form from the finders again.
     */
    @Override
    protected void beforeShow(Form f)  {
        // Set before the name tests, so no-arg finders called inside the hook search f even though
        // it is not yet the current form.
        aboutToShowThisContainer = f;
        if("OutletDetails".equals(f.getName())) {
            beforeOutletDetails(f);
            // Reset right after the hook returns, so lookups made after the form is shown go only
            // through the current form.
            aboutToShowThisContainer = null;
            return;
        }
        if("FavouriteCoffeeRow".equals(f.getName())) {
            beforeFavouriteCoffeeRow(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditFoodItem".equals(f.getName())) {
            beforeEditFoodItem(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Card".equals(f.getName())) {
            beforeCard(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Orders".equals(f.getName())) {
            beforeOrders(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditCoffee".equals(f.getName())) {
            beforeEditCoffee(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeOptions".equals(f.getName())) {
            beforeCoffeeOptions(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeExtra".equals(f.getName())) {
            beforeCoffeeExtra(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("MyCards".equals(f.getName())) {
            beforeMyCards(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderSummary".equals(f.getName())) {
            beforeOrderSummary(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CardDisplay".equals(f.getName())) {
            beforeCardDisplay(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderCoffee".equals(f.getName())) {
            beforeOrderCoffee(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Order".equals(f.getName())) {
            beforeOrder(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Signup".equals(f.getName())) {
            beforeSignup(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("SummaryCoffeeLine".equals(f.getName())) {
            beforeSummaryCoffeeLine(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("NearMe".equals(f.getName())) {
            beforeNearMe(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Voucher".equals(f.getName())) {
            beforeVoucher(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OutletPopup".equals(f.getName())) {
            beforeOutletPopup(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Main".equals(f.getName())) {
            beforeMain(f);
            aboutToShowThisContainer = null;
            return;
        }
    }

    /**
     * Empty default. Because aboutToShowThisContainer holds the form during this call, no-arg
     * finders such as findOutletTitle() can reach its components here.
     */
    protected void beforeOutletDetails(Form f) {
    }
    protected void beforeFavouriteCoffeeRow(Form f) {
    }
    protected void beforeEditFoodItem(Form f) {
    }
    protected void beforeCard(Form f) {
    }
    protected void beforeOrders(Form f) {
    }
    protected void beforeEditCoffee(Form f) {
    }
    protected void beforeCoffeeOptions(Form f) {
    }
    protected void beforeCoffeeExtra(Form f) {
    }
    protected void beforeMyCards(Form f) {
    }
    protected void beforeOrderSummary(Form f) {
    }
    protected void beforeCardDisplay(Form f) {
    }
    protected void beforeOrderCoffee(Form f) {
    }
    protected void beforeOrder(Form f) {
    }
    protected void beforeSignup(Form f) {
    }
    protected void beforeSummaryCoffeeLine(Form f) {
    }
    protected void beforeNearMe(Form f) {
    }
    protected void beforeVoucher(Form f) {
    }
    protected void beforeOutletPopup(Form f) {
    }
    protected void beforeMain(Form f) {
    }

    /**
     * Does for containers built on their own what beforeShow does for forms. It exposes c to the
     * no-arg finders, calls the beforeContainer hook for the matching name, and then clears the
     * field.
     */
    @Override
    protected void beforeShowContainer(Container c)  {
        // Must be assigned before the hook runs, so finders inside the hook can search c. The same
        // nineteen names are tested as in beforeShow.
        aboutToShowThisContainer = c;
        if("OutletDetails".equals(c.getName())) {
            beforeContainerOutletDetails(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("FavouriteCoffeeRow".equals(c.getName())) {
            beforeContainerFavouriteCoffeeRow(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditFoodItem".equals(c.getName())) {
            beforeContainerEditFoodItem(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Card".equals(c.getName())) {
            beforeContainerCard(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Orders".equals(c.getName())) {
            beforeContainerOrders(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditCoffee".equals(c.getName())) {
            beforeContainerEditCoffee(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeOptions".equals(c.getName())) {
            beforeContainerCoffeeOptions(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeExtra".equals(c.getName())) {
            beforeContainerCoffeeExtra(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("MyCards".equals(c.getName())) {
            beforeContainerMyCards(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderSummary".equals(c.getName())) {
            beforeContainerOrderSummary(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("CardDisplay".equals(c.getName())) {
            beforeContainerCardDisplay(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderCoffee".equals(c.getName())) {
            beforeContainerOrderCoffee(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Order".equals(c.getName())) {
            beforeContainerOrder(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Signup".equals(c.getName())) {
            beforeContainerSignup(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("SummaryCoffeeLine".equals(c.getName())) {
            beforeContainerSummaryCoffeeLine(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("NearMe".equals(c.getName())) {
            beforeContainerNearMe(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Voucher".equals(c.getName())) {
            beforeContainerVoucher(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("OutletPopup".equals(c.getName())) {
            beforeContainerOutletPopup(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Main".equals(c.getName())) {
            beforeContainerMain(c);
            aboutToShowThisContainer = null;
            return;
        }
    }

    /**
     * Empty default, called with the container whose name is OutletDetails while
     * aboutToShowThisContainer still refers to it.
     */
    protected void beforeContainerOutletDetails(Container c) {
    }
    protected void beforeContainerFavouriteCoffeeRow(Container c) {
    }
    protected void beforeContainerEditFoodItem(Container c) {
    }
    protected void beforeContainerCard(Container c) {
    }
    protected void beforeContainerOrders(Container c) {
    }
    protected void beforeContainerEditCoffee(Container c) {
    }
    protected void beforeContainerCoffeeOptions(Container c) {
    }
    protected void beforeContainerCoffeeExtra(Container c) {
    }
    protected void beforeContainerMyCards(Container c) {
    }
    protected void beforeContainerOrderSummary(Container c) {
    }
    protected void beforeContainerCardDisplay(Container c) {
    }
    protected void beforeContainerOrderCoffee(Container c) {
    }
    protected void beforeContainerOrder(Container c) {
    }
    protected void beforeContainerSignup(Container c) {
    }
    protected void beforeContainerSummaryCoffeeLine(Container c) {
    }
    protected void beforeContainerNearMe(Container c) {
    }
    protected void beforeContainerVoucher(Container c) {
    }
    protected void beforeContainerOutletPopup(Container c) {
    }
    protected void beforeContainerMain(Container c) {
    }

    /**
     * Called after a form has been shown. startApp's direct path also calls it right after
     * f.show(). The field is not set here, so finders in post hooks search only the current form.
     */
    @Override
    protected void postShow(Form f)  {
        if("OutletDetails".equals(f.getName())) {
            postOutletDetails(f);
            // Clears the field after the post hook, whatever value an earlier step left in it.
            aboutToShowThisContainer = null;
            return;
        }
        if("FavouriteCoffeeRow".equals(f.getName())) {
            postFavouriteCoffeeRow(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditFoodItem".equals(f.getName())) {
            postEditFoodItem(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Card".equals(f.getName())) {
            postCard(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Orders".equals(f.getName())) {
            postOrders(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditCoffee".equals(f.getName())) {
            postEditCoffee(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeOptions".equals(f.getName())) {
            postCoffeeOptions(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeExtra".equals(f.getName())) {
            postCoffeeExtra(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("MyCards".equals(f.getName())) {
            postMyCards(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderSummary".equals(f.getName())) {
            postOrderSummary(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("CardDisplay".equals(f.getName())) {
            postCardDisplay(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderCoffee".equals(f.getName())) {
            postOrderCoffee(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Order".equals(f.getName())) {
            postOrder(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Signup".equals(f.getName())) {
            postSignup(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("SummaryCoffeeLine".equals(f.getName())) {
            postSummaryCoffeeLine(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("NearMe".equals(f.getName())) {
            postNearMe(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Voucher".equals(f.getName())) {
            postVoucher(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("OutletPopup".equals(f.getName())) {
            postOutletPopup(f);
            aboutToShowThisContainer = null;
            return;
        }
        if("Main".equals(f.getName())) {
            postMain(f);
            aboutToShowThisContainer = null;
            return;
        }
    }

    /**
     * Empty default, run after the OutletDetails form has been shown.
     */
    protected void postOutletDetails(Form f) {
    }
    protected void postFavouriteCoffeeRow(Form f) {
    }
    protected void postEditFoodItem(Form f) {
    }
    protected void postCard(Form f) {
    }
    protected void postOrders(Form f) {
    }
    protected void postEditCoffee(Form f) {
    }
    protected void postCoffeeOptions(Form f) {
    }
    protected void postCoffeeExtra(Form f) {
    }
    protected void postMyCards(Form f) {
    }
    protected void postOrderSummary(Form f) {
    }
    protected void postCardDisplay(Form f) {
    }
    protected void postOrderCoffee(Form f) {
    }
    protected void postOrder(Form f) {
    }
    protected void postSignup(Form f) {
    }
    protected void postSummaryCoffeeLine(Form f) {
    }
    protected void postNearMe(Form f) {
    }
    protected void postVoucher(Form f) {
    }
    protected void postOutletPopup(Form f) {
    }
    protected void postMain(Form f) {
    }

    /**
     * Container counterpart of postShow. It calls postContainer hooks by exact name and clears the
     * field after each match, without setting it first.
     */
    @Override
    protected void postShowContainer(Container c)  {
        if("OutletDetails".equals(c.getName())) {
            postContainerOutletDetails(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("FavouriteCoffeeRow".equals(c.getName())) {
            postContainerFavouriteCoffeeRow(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditFoodItem".equals(c.getName())) {
            postContainerEditFoodItem(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Card".equals(c.getName())) {
            postContainerCard(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Orders".equals(c.getName())) {
            postContainerOrders(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditCoffee".equals(c.getName())) {
            postContainerEditCoffee(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeOptions".equals(c.getName())) {
            postContainerCoffeeOptions(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeExtra".equals(c.getName())) {
            postContainerCoffeeExtra(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("MyCards".equals(c.getName())) {
            postContainerMyCards(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderSummary".equals(c.getName())) {
            postContainerOrderSummary(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("CardDisplay".equals(c.getName())) {
            postContainerCardDisplay(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderCoffee".equals(c.getName())) {
            postContainerOrderCoffee(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Order".equals(c.getName())) {
            postContainerOrder(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Signup".equals(c.getName())) {
            postContainerSignup(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("SummaryCoffeeLine".equals(c.getName())) {
            postContainerSummaryCoffeeLine(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("NearMe".equals(c.getName())) {
            postContainerNearMe(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Voucher".equals(c.getName())) {
            postContainerVoucher(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("OutletPopup".equals(c.getName())) {
            postContainerOutletPopup(c);
            aboutToShowThisContainer = null;
            return;
        }
        if("Main".equals(c.getName())) {
            postContainerMain(c);
            aboutToShowThisContainer = null;
            return;
        }
    }

    /**
     * Empty default, called with the container named OutletDetails after it has been shown.
     */
    protected void postContainerOutletDetails(Container c) {
    }
    protected void postContainerFavouriteCoffeeRow(Container c) {
    }
    protected void postContainerEditFoodItem(Container c) {
    }
    protected void postContainerCard(Container c) {
    }
    protected void postContainerOrders(Container c) {
    }
    protected void postContainerEditCoffee(Container c) {
    }
    protected void postContainerCoffeeOptions(Container c) {
    }
    protected void postContainerCoffeeExtra(Container c) {
    }
    protected void postContainerMyCards(Container c) {
    }
    protected void postContainerOrderSummary(Container c) {
    }
    protected void postContainerCardDisplay(Container c) {
    }
    protected void postContainerOrderCoffee(Container c) {
    }
    protected void postContainerOrder(Container c) {
    }
    protected void postContainerSignup(Container c) {
    }
    protected void postContainerSummaryCoffeeLine(Container c) {
    }
    protected void postContainerNearMe(Container c) {
    }
    protected void postContainerVoucher(Container c) {
    }
    protected void postContainerOutletPopup(Container c) {
    }
    protected void postContainerMain(Container c) {
    }

    /**
     * Receives only the name of the root being created, not the object, so the onCreate hooks take
     * no arguments and any component access inside them must go through the finders.
     */
    @Override
    protected void onCreateRoot(String rootName) {
        // A null rootName fails every test, because equals is called on the literal, so no
        // onCreate hook runs.
        if("OutletDetails".equals(rootName)) {
            onCreateOutletDetails();
            aboutToShowThisContainer = null;
            return;
        }
        if("FavouriteCoffeeRow".equals(rootName)) {
            onCreateFavouriteCoffeeRow();
            aboutToShowThisContainer = null;
            return;
        }
        if("EditFoodItem".equals(rootName)) {
            onCreateEditFoodItem();
            aboutToShowThisContainer = null;
            return;
        }
        if("Card".equals(rootName)) {
            onCreateCard();
            aboutToShowThisContainer = null;
            return;
        }
        if("Orders".equals(rootName)) {
            onCreateOrders();
            aboutToShowThisContainer = null;
            return;
        }
        if("EditCoffee".equals(rootName)) {
            onCreateEditCoffee();
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeOptions".equals(rootName)) {
            onCreateCoffeeOptions();
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeExtra".equals(rootName)) {
            onCreateCoffeeExtra();
            aboutToShowThisContainer = null;
            return;
        }
        if("MyCards".equals(rootName)) {
            onCreateMyCards();
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderSummary".equals(rootName)) {
            onCreateOrderSummary();
            aboutToShowThisContainer = null;
            return;
        }
        if("CardDisplay".equals(rootName)) {
            onCreateCardDisplay();
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderCoffee".equals(rootName)) {
            onCreateOrderCoffee();
            aboutToShowThisContainer = null;
            return;
        }
        if("Order".equals(rootName)) {
            onCreateOrder();
            aboutToShowThisContainer = null;
            return;
        }
        if("Signup".equals(rootName)) {
            onCreateSignup();
            aboutToShowThisContainer = null;
            return;
        }
        if("SummaryCoffeeLine".equals(rootName)) {
            onCreateSummaryCoffeeLine();
            aboutToShowThisContainer = null;
            return;
        }
        if("NearMe".equals(rootName)) {
            onCreateNearMe();
            aboutToShowThisContainer = null;
            return;
        }
        if("Voucher".equals(rootName)) {
            onCreateVoucher();
            aboutToShowThisContainer = null;
            return;
        }
        if("OutletPopup".equals(rootName)) {
            onCreateOutletPopup();
            aboutToShowThisContainer = null;
            return;
        }
        if("Main".equals(rootName)) {
            onCreateMain();
            aboutToShowThisContainer = null;
            return;
        }
    }

    /**
     * Empty default. It gets no form or container, so code here can reach components only through
     * the finders.
     */
    protected void onCreateOutletDetails() {
    }
    protected void onCreateFavouriteCoffeeRow() {
    }
    protected void onCreateEditFoodItem() {
    }
    protected void onCreateCard() {
    }
    protected void onCreateOrders() {
    }
    protected void onCreateEditCoffee() {
    }
    protected void onCreateCoffeeOptions() {
    }
    protected void onCreateCoffeeExtra() {
    }
    protected void onCreateMyCards() {
    }
    protected void onCreateOrderSummary() {
    }
    protected void onCreateCardDisplay() {
    }
    protected void onCreateOrderCoffee() {
    }
    protected void onCreateOrder() {
    }
    protected void onCreateSignup() {
    }
    protected void onCreateSummaryCoffeeLine() {
    }
    protected void onCreateNearMe() {
    }
    protected void onCreateVoucher() {
    }
    protected void onCreateOutletPopup() {
    }
    protected void onCreateMain() {
    }

    /**
     * Collects state for a form before it is left or stored. The base builder's table is extended
     * by the hook for the matching screen, and that same table is returned.
     */
    @Override
    protected Hashtable getFormState(Form f)  {
        // The base implementation runs first, so the per-screen hook adds entries to, or replaces
        // entries in, the table it produced rather than building a new one.
        Hashtable h = super.getFormState(f);
        if("OutletDetails".equals(f.getName())) {
            getStateOutletDetails(f, h);
            aboutToShowThisContainer = null;
            // Returns the same table h, now holding whatever the hook added. For a form named
            // "Voucher", getStateVoucher(f, h) runs and then h is returned.
            return h;
        }
        if("FavouriteCoffeeRow".equals(f.getName())) {
            getStateFavouriteCoffeeRow(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("EditFoodItem".equals(f.getName())) {
            getStateEditFoodItem(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("Card".equals(f.getName())) {
            getStateCard(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("Orders".equals(f.getName())) {
            getStateOrders(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("EditCoffee".equals(f.getName())) {
            getStateEditCoffee(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("CoffeeOptions".equals(f.getName())) {
            getStateCoffeeOptions(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("CoffeeExtra".equals(f.getName())) {
            getStateCoffeeExtra(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("MyCards".equals(f.getName())) {
            getStateMyCards(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("OrderSummary".equals(f.getName())) {
            getStateOrderSummary(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("CardDisplay".equals(f.getName())) {
            getStateCardDisplay(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("OrderCoffee".equals(f.getName())) {
            getStateOrderCoffee(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("Order".equals(f.getName())) {
            getStateOrder(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("Signup".equals(f.getName())) {
            getStateSignup(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("SummaryCoffeeLine".equals(f.getName())) {
            getStateSummaryCoffeeLine(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("NearMe".equals(f.getName())) {
            getStateNearMe(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("Voucher".equals(f.getName())) {
            getStateVoucher(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("OutletPopup".equals(f.getName())) {
            getStateOutletPopup(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        if("Main".equals(f.getName())) {
            getStateMain(f, h);
            aboutToShowThisContainer = null;
            return h;
        }
        // A form whose name is not one of the nineteen gets the base builder's table unchanged.
        return h;
    }

    /**
     * Empty default. An override should put its values into h, because that table is what
     * getFormState returns.
     */
    protected void getStateOutletDetails(Form f, Hashtable h) {
    }
    protected void getStateFavouriteCoffeeRow(Form f, Hashtable h) {
    }
    protected void getStateEditFoodItem(Form f, Hashtable h) {
    }
    protected void getStateCard(Form f, Hashtable h) {
    }
    protected void getStateOrders(Form f, Hashtable h) {
    }
    protected void getStateEditCoffee(Form f, Hashtable h) {
    }
    protected void getStateCoffeeOptions(Form f, Hashtable h) {
    }
    protected void getStateCoffeeExtra(Form f, Hashtable h) {
    }
    protected void getStateMyCards(Form f, Hashtable h) {
    }
    protected void getStateOrderSummary(Form f, Hashtable h) {
    }
    protected void getStateCardDisplay(Form f, Hashtable h) {
    }
    protected void getStateOrderCoffee(Form f, Hashtable h) {
    }
    protected void getStateOrder(Form f, Hashtable h) {
    }
    protected void getStateSignup(Form f, Hashtable h) {
    }
    protected void getStateSummaryCoffeeLine(Form f, Hashtable h) {
    }
    protected void getStateNearMe(Form f, Hashtable h) {
    }
    protected void getStateVoucher(Form f, Hashtable h) {
    }
    protected void getStateOutletPopup(Form f, Hashtable h) {
    }
    protected void getStateMain(Form f, Hashtable h) {
    }

    /**
     * Restores state onto a form. The base builder applies the table first, and then the hook for
     * the matching screen receives the same table.
     */
    @Override
    protected void setFormState(Form f, Hashtable state)  {
        // Running super first means the per-screen hook can read the table or overwrite what the
        // base implementation applied.
        super.setFormState(f, state);
        if("OutletDetails".equals(f.getName())) {
            setStateOutletDetails(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("FavouriteCoffeeRow".equals(f.getName())) {
            setStateFavouriteCoffeeRow(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditFoodItem".equals(f.getName())) {
            setStateEditFoodItem(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("Card".equals(f.getName())) {
            setStateCard(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("Orders".equals(f.getName())) {
            setStateOrders(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("EditCoffee".equals(f.getName())) {
            setStateEditCoffee(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeOptions".equals(f.getName())) {
            setStateCoffeeOptions(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("CoffeeExtra".equals(f.getName())) {
            setStateCoffeeExtra(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("MyCards".equals(f.getName())) {
            setStateMyCards(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderSummary".equals(f.getName())) {
            setStateOrderSummary(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("CardDisplay".equals(f.getName())) {
            setStateCardDisplay(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("OrderCoffee".equals(f.getName())) {
            setStateOrderCoffee(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("Order".equals(f.getName())) {
            setStateOrder(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("Signup".equals(f.getName())) {
            setStateSignup(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("SummaryCoffeeLine".equals(f.getName())) {
            setStateSummaryCoffeeLine(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("NearMe".equals(f.getName())) {
            setStateNearMe(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("Voucher".equals(f.getName())) {
            setStateVoucher(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("OutletPopup".equals(f.getName())) {
            setStateOutletPopup(f, state);
            aboutToShowThisContainer = null;
            return;
        }
        if("Main".equals(f.getName())) {
            setStateMain(f, state);
            aboutToShowThisContainer = null;
            return;
        }
    }

    /**
     * Empty default. state is the same table the base implementation has already applied to f.
     */
    protected void setStateOutletDetails(Form f, Hashtable state) {
    }
    protected void setStateFavouriteCoffeeRow(Form f, Hashtable state) {
    }
    protected void setStateEditFoodItem(Form f, Hashtable state) {
    }
    protected void setStateCard(Form f, Hashtable state) {
    }
    protected void setStateOrders(Form f, Hashtable state) {
    }
    protected void setStateEditCoffee(Form f, Hashtable state) {
    }
    protected void setStateCoffeeOptions(Form f, Hashtable state) {
    }
    protected void setStateCoffeeExtra(Form f, Hashtable state) {
    }
    protected void setStateMyCards(Form f, Hashtable state) {
    }
    protected void setStateOrderSummary(Form f, Hashtable state) {
    }
    protected void setStateCardDisplay(Form f, Hashtable state) {
    }
    protected void setStateOrderCoffee(Form f, Hashtable state) {
    }
    protected void setStateOrder(Form f, Hashtable state) {
    }
    protected void setStateSignup(Form f, Hashtable state) {
    }
    protected void setStateSummaryCoffeeLine(Form f, Hashtable state) {
    }
    protected void setStateNearMe(Form f, Hashtable state) {
    }
    protected void setStateVoucher(Form f, Hashtable state) {
    }
    protected void setStateOutletPopup(Form f, Hashtable state) {
    }
    protected void setStateMain(Form f, Hashtable state) {
    }

    /**
     * Gives subclasses a chance to supply the model for five named list components, and leaves
     * every other list to the base builder.
     */
    @Override
    protected boolean setListModel(List cmp) {
        String listName = cmp.getName();
        // Walks a chain of exact name tests. A list named "MilkType" misses the first four and
        // calls initListModelMilkType, and that hook's boolean is returned unchanged. A list
        // named, for example, "Extras" matches none of them and goes to super.setListModel.
        return "SizeSelection".equals(listName) ? initListModelSizeSelection(cmp) : "SweetnerType".equals(listName) ? initListModelSweetnerType(cmp) : "SweetnerCount".equals(listName) ? initListModelSweetnerCount(cmp) : "TypeSelection".equals(listName) ? initListModelTypeSelection(cmp) : "MilkType".equals(listName) ? initListModelMilkType(cmp) : super.setListModel(cmp);
    }

    /**
     * Default returns false, and that value is passed straight back from setListModel for a list
     * named SizeSelection; override to set a model and return true.
     */
    protected boolean initListModelSizeSelection(List cmp) {
        return false;
    }
    protected boolean initListModelSweetnerType(List cmp) {
        return false;
    }
    protected boolean initListModelSweetnerCount(List cmp) {
        return false;
    }
    protected boolean initListModelTypeSelection(List cmp) {
        return false;
    }
    protected boolean initListModelMilkType(List cmp) {
        return false;
    }

    /**
     * Routes a component action in two steps. It finds the root container and reads its name, maps
     * a component inside a compound parent to that parent, and then calls the handler named after
     * both the root and the component. Only the first match runs, and an unmatched pair does
     * nothing.
     */
    @Override
    protected void handleComponentAction(Component c, ActionEvent event) {
        // Without a root ancestor there is no screen name to match, so the event is dropped before
        // any handler can run.
        Container rootContainerAncestor = getRootAncestor(c);
        if(rootContainerAncestor == null) {
            return;
        }
        // The screen name is taken from the root of the original component, before c may be
        // replaced by its lead parent below.
        String rootContainerName = rootContainerAncestor.getName();

        //component/leadParent lookup
        Container leadParentContainer = c.getParent().getLeadParent();
        // Substitutes the lead parent only when its class is a subclass of Container, such as
        // SpanButton, and not a plain Container. Matching then uses the compound component's name,
        // for example FoodType instead of the name of the piece inside it.
        if(leadParentContainer != null && leadParentContainer.getClass() != com.codename1.ui.Container.class) {
            c = c.getParent().getLeadParent();
        }
        // A root with no name cannot match any screen, so the method returns here.
        if(rootContainerName == null) {
            return;
        }

        // The screen groups are tested one after another without else, but root names are
        // distinct, so at most one group matches. Within a group, a component name picks the
        // handler: SaveButton under EditCoffee reaches onEditCoffee_SaveButtonAction, while under
        // Order it reaches onOrder_SaveButtonAction. Eighteen screens have groups;
        // SummaryCoffeeLine has none.
        if(rootContainerName.equals("OutletDetails")) {
            if("Directions".equals(c.getName())) {
                onOutletDetails_DirectionsAction(c, event);
                return;
            }
            if("Call".equals(c.getName())) {
                onOutletDetails_CallAction(c, event);
                return;
            }
            if("Current".equals(c.getName())) {
                onOutletDetails_CurrentAction(c, event);
                return;
            }
            if("Done".equals(c.getName())) {
                onOutletDetails_DoneAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("FavouriteCoffeeRow")) {
            if("OrderName".equals(c.getName())) {
                onFavouriteCoffeeRow_OrderNameAction(c, event);
                return;
            }
            if("EditButton".equals(c.getName())) {
                onFavouriteCoffeeRow_EditButtonAction(c, event);
                return;
            }
            if("DeleteButton".equals(c.getName())) {
                onFavouriteCoffeeRow_DeleteButtonAction(c, event);
                return;
            }
            if("OrderButton".equals(c.getName())) {
                onFavouriteCoffeeRow_OrderButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("EditFoodItem")) {
            if("CancelButton".equals(c.getName())) {
                onEditFoodItem_CancelButtonAction(c, event);
                return;
            }
            if("SaveButton".equals(c.getName())) {
                onEditFoodItem_SaveButtonAction(c, event);
                return;
            }
            if("CoffeeName".equals(c.getName())) {
                onEditFoodItem_CoffeeNameAction(c, event);
                return;
            }
            if("MinusButton".equals(c.getName())) {
                onEditFoodItem_MinusButtonAction(c, event);
                return;
            }
            if("AddButton".equals(c.getName())) {
                onEditFoodItem_AddButtonAction(c, event);
                return;
            }
            if("FoodType".equals(c.getName())) {
                onEditFoodItem_FoodTypeAction(c, event);
                return;
            }
            if("Notes".equals(c.getName())) {
                onEditFoodItem_NotesAction(c, event);
                return;
            }
        }
        // The comparison is exact, so only a root named Card takes this branch; CardDisplay and
        // MyCards have their own groups.
        if(rootContainerName.equals("Card")) {
            if("RedeemButton".equals(c.getName())) {
                onCard_RedeemButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("Orders")) {
            if("NewOrderButton".equals(c.getName())) {
                onOrders_NewOrderButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("EditCoffee")) {
            if("CoffeeName".equals(c.getName())) {
                onEditCoffee_CoffeeNameAction(c, event);
                return;
            }
            if("MinusButton".equals(c.getName())) {
                onEditCoffee_MinusButtonAction(c, event);
                return;
            }
            if("AddButton".equals(c.getName())) {
                onEditCoffee_AddButtonAction(c, event);
                return;
            }
            if("TypeSelection".equals(c.getName())) {
                onEditCoffee_TypeSelectionAction(c, event);
                return;
            }
            if("SizeSelection".equals(c.getName())) {
                onEditCoffee_SizeSelectionAction(c, event);
                return;
            }
            if("MilkType".equals(c.getName())) {
                onEditCoffee_MilkTypeAction(c, event);
                return;
            }
            if("SweetnerType".equals(c.getName())) {
                onEditCoffee_SweetnerTypeAction(c, event);
                return;
            }
            if("SweetnerCount".equals(c.getName())) {
                onEditCoffee_SweetnerCountAction(c, event);
                return;
            }
            if("AddExtraButton".equals(c.getName())) {
                onEditCoffee_AddExtraButtonAction(c, event);
                return;
            }
            if("Notes".equals(c.getName())) {
                onEditCoffee_NotesAction(c, event);
                return;
            }
            if("CancelButton".equals(c.getName())) {
                onEditCoffee_CancelButtonAction(c, event);
                return;
            }
            if("SaveButton".equals(c.getName())) {
                onEditCoffee_SaveButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("CoffeeOptions")) {
            if("EditButton".equals(c.getName())) {
                onCoffeeOptions_EditButtonAction(c, event);
                return;
            }
            if("RemoveButton".equals(c.getName())) {
                onCoffeeOptions_RemoveButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("CoffeeExtra")) {
            if("Type".equals(c.getName())) {
                onCoffeeExtra_TypeAction(c, event);
                return;
            }
            if("MinusButton".equals(c.getName())) {
                onCoffeeExtra_MinusButtonAction(c, event);
                return;
            }
            if("AddButton".equals(c.getName())) {
                onCoffeeExtra_AddButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("MyCards")) {
            if("TopMessage".equals(c.getName())) {
                onMyCards_TopMessageAction(c, event);
                return;
            }
            if("BottomMessage".equals(c.getName())) {
                onMyCards_BottomMessageAction(c, event);
                return;
            }
            if("ScanButton".equals(c.getName())) {
                onMyCards_ScanButtonAction(c, event);
                return;
            }
            if("OrderButton".equals(c.getName())) {
                onMyCards_OrderButtonAction(c, event);
                return;
            }
            if("FavButton".equals(c.getName())) {
                onMyCards_FavButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("OrderSummary")) {
            if("OrderName".equals(c.getName())) {
                onOrderSummary_OrderNameAction(c, event);
                return;
            }
            if("EditButton".equals(c.getName())) {
                onOrderSummary_EditButtonAction(c, event);
                return;
            }
            if("DeleteButton".equals(c.getName())) {
                onOrderSummary_DeleteButtonAction(c, event);
                return;
            }
            if("OrderButton".equals(c.getName())) {
                onOrderSummary_OrderButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("CardDisplay")) {
            if("DisplayButton".equals(c.getName())) {
                onCardDisplay_DisplayButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("OrderCoffee")) {
            if("RemoveButton".equals(c.getName())) {
                onOrderCoffee_RemoveButtonAction(c, event);
                return;
            }
            if("EditButton".equals(c.getName())) {
                onOrderCoffee_EditButtonAction(c, event);
                return;
            }
        }
        // The root name "Order" is tested exactly, so a component inside the Orders screen never
        // reaches these handlers.
        if(rootContainerName.equals("Order")) {
            if("AddCoffee".equals(c.getName())) {
                onOrder_AddCoffeeAction(c, event);
                return;
            }
            if("PlaceOrder".equals(c.getName())) {
                onOrder_PlaceOrderAction(c, event);
                return;
            }
            if("SaveButton".equals(c.getName())) {
                onOrder_SaveButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("Signup")) {
            if("FacebookSignupButton".equals(c.getName())) {
                onSignup_FacebookSignupButtonAction(c, event);
                return;
            }
            if("EmailTF".equals(c.getName())) {
                onSignup_EmailTFAction(c, event);
                return;
            }
            if("PasswordTF".equals(c.getName())) {
                onSignup_PasswordTFAction(c, event);
                return;
            }
            if("PasswordTF2".equals(c.getName())) {
                onSignup_PasswordTF2Action(c, event);
                return;
            }
            if("NameTF".equals(c.getName())) {
                onSignup_NameTFAction(c, event);
                return;
            }
            if("Picker".equals(c.getName())) {
                onSignup_PickerAction(c, event);
                return;
            }
            if("TextArea".equals(c.getName())) {
                onSignup_TextAreaAction(c, event);
                return;
            }
            if("TermsButton".equals(c.getName())) {
                onSignup_TermsButtonAction(c, event);
                return;
            }
            if("CancelButton".equals(c.getName())) {
                onSignup_CancelButtonAction(c, event);
                return;
            }
            if("SignupButton".equals(c.getName())) {
                onSignup_SignupButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("NearMe")) {
            if("BackButton".equals(c.getName())) {
                onNearMe_BackButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("Voucher")) {
            if("TextArea".equals(c.getName())) {
                onVoucher_TextAreaAction(c, event);
                return;
            }
            if("CoffeeSize".equals(c.getName())) {
                onVoucher_CoffeeSizeAction(c, event);
                return;
            }
            if("TimeDisplay".equals(c.getName())) {
                onVoucher_TimeDisplayAction(c, event);
                return;
            }
            if("DoneButton".equals(c.getName())) {
                onVoucher_DoneButtonAction(c, event);
                return;
            }
        }
        if(rootContainerName.equals("OutletPopup")) {
            if("OutletTitle".equals(c.getName())) {
                onOutletPopup_OutletTitleAction(c, event);
                return;
            }
            if("NavigateButton".equals(c.getName())) {
                onOutletPopup_NavigateButtonAction(c, event);
                return;
            }
            if("PhoneButton".equals(c.getName())) {
                onOutletPopup_PhoneButtonAction(c, event);
                return;
            }
            if("SetButton".equals(c.getName())) {
                onOutletPopup_SetButtonAction(c, event);
                return;
            }
            if("CloseButton".equals(c.getName())) {
                onOutletPopup_CloseButtonAction(c, event);
                return;
            }
        }
        // The last group. A component under Main whose name is not one of these six falls off the
        // end without any handler running.
        if(rootContainerName.equals("Main")) {
            if("EmailTF".equals(c.getName())) {
                onMain_EmailTFAction(c, event);
                return;
            }
            if("PasswordTF".equals(c.getName())) {
                onMain_PasswordTFAction(c, event);
                return;
            }
            if("FacebookLoginButton".equals(c.getName())) {
                onMain_FacebookLoginButtonAction(c, event);
                return;
            }
            if("LoginButton".equals(c.getName())) {
                onMain_LoginButtonAction(c, event);
                return;
            }
            if("ForgotPassword".equals(c.getName())) {
                onMain_ForgotPasswordAction(c, event);
                return;
            }
            if("SignupButton".equals(c.getName())) {
                onMain_SignupButtonAction(c, event);
                return;
            }
        }
    }

    /**
     * Empty default. c may be the lead parent of the component that fired rather than the
     * component itself, and event is the original event passed through unchanged.
     */
    protected void onOutletDetails_DirectionsAction(Component c, ActionEvent event) {
    }
    protected void onOutletDetails_CallAction(Component c, ActionEvent event) {
    }
    protected void onOutletDetails_CurrentAction(Component c, ActionEvent event) {
    }
    protected void onOutletDetails_DoneAction(Component c, ActionEvent event) {
    }
    protected void onFavouriteCoffeeRow_OrderNameAction(Component c, ActionEvent event) {
    }
    protected void onFavouriteCoffeeRow_EditButtonAction(Component c, ActionEvent event) {
    }
    protected void onFavouriteCoffeeRow_DeleteButtonAction(Component c, ActionEvent event) {
    }
    protected void onFavouriteCoffeeRow_OrderButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditFoodItem_CancelButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditFoodItem_SaveButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditFoodItem_CoffeeNameAction(Component c, ActionEvent event) {
    }
    protected void onEditFoodItem_MinusButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditFoodItem_AddButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditFoodItem_FoodTypeAction(Component c, ActionEvent event) {
    }
    protected void onEditFoodItem_NotesAction(Component c, ActionEvent event) {
    }
    protected void onCard_RedeemButtonAction(Component c, ActionEvent event) {
    }
    protected void onOrders_NewOrderButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_CoffeeNameAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_MinusButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_AddButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_TypeSelectionAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_SizeSelectionAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_MilkTypeAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_SweetnerTypeAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_SweetnerCountAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_AddExtraButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_NotesAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_CancelButtonAction(Component c, ActionEvent event) {
    }
    protected void onEditCoffee_SaveButtonAction(Component c, ActionEvent event) {
    }
    protected void onCoffeeOptions_EditButtonAction(Component c, ActionEvent event) {
    }
    protected void onCoffeeOptions_RemoveButtonAction(Component c, ActionEvent event) {
    }
    protected void onCoffeeExtra_TypeAction(Component c, ActionEvent event) {
    }
    protected void onCoffeeExtra_MinusButtonAction(Component c, ActionEvent event) {
    }
    protected void onCoffeeExtra_AddButtonAction(Component c, ActionEvent event) {
    }
    protected void onMyCards_TopMessageAction(Component c, ActionEvent event) {
    }
    protected void onMyCards_BottomMessageAction(Component c, ActionEvent event) {
    }
    protected void onMyCards_ScanButtonAction(Component c, ActionEvent event) {
    }
    protected void onMyCards_OrderButtonAction(Component c, ActionEvent event) {
    }
    protected void onMyCards_FavButtonAction(Component c, ActionEvent event) {
    }
    protected void onOrderSummary_OrderNameAction(Component c, ActionEvent event) {
    }
    protected void onOrderSummary_EditButtonAction(Component c, ActionEvent event) {
    }
    protected void onOrderSummary_DeleteButtonAction(Component c, ActionEvent event) {
    }
    protected void onOrderSummary_OrderButtonAction(Component c, ActionEvent event) {
    }
    protected void onCardDisplay_DisplayButtonAction(Component c, ActionEvent event) {
    }
    protected void onOrderCoffee_RemoveButtonAction(Component c, ActionEvent event) {
    }
    protected void onOrderCoffee_EditButtonAction(Component c, ActionEvent event) {
    }
    protected void onOrder_AddCoffeeAction(Component c, ActionEvent event) {
    }
    protected void onOrder_PlaceOrderAction(Component c, ActionEvent event) {
    }
    protected void onOrder_SaveButtonAction(Component c, ActionEvent event) {
    }
    protected void onSignup_FacebookSignupButtonAction(Component c, ActionEvent event) {
    }
    protected void onSignup_EmailTFAction(Component c, ActionEvent event) {
    }
    protected void onSignup_PasswordTFAction(Component c, ActionEvent event) {
    }
    protected void onSignup_PasswordTF2Action(Component c, ActionEvent event) {
    }
    protected void onSignup_NameTFAction(Component c, ActionEvent event) {
    }
    protected void onSignup_PickerAction(Component c, ActionEvent event) {
    }
    protected void onSignup_TextAreaAction(Component c, ActionEvent event) {
    }
    protected void onSignup_TermsButtonAction(Component c, ActionEvent event) {
    }
    protected void onSignup_CancelButtonAction(Component c, ActionEvent event) {
    }
    protected void onSignup_SignupButtonAction(Component c, ActionEvent event) {
    }
    protected void onNearMe_BackButtonAction(Component c, ActionEvent event) {
    }
    protected void onVoucher_TextAreaAction(Component c, ActionEvent event) {
    }
    protected void onVoucher_CoffeeSizeAction(Component c, ActionEvent event) {
    }
    protected void onVoucher_TimeDisplayAction(Component c, ActionEvent event) {
    }
    protected void onVoucher_DoneButtonAction(Component c, ActionEvent event) {
    }
    protected void onOutletPopup_OutletTitleAction(Component c, ActionEvent event) {
    }
    protected void onOutletPopup_NavigateButtonAction(Component c, ActionEvent event) {
    }
    protected void onOutletPopup_PhoneButtonAction(Component c, ActionEvent event) {
    }
    protected void onOutletPopup_SetButtonAction(Component c, ActionEvent event) {
    }
    protected void onOutletPopup_CloseButtonAction(Component c, ActionEvent event) {
    }
    protected void onMain_EmailTFAction(Component c, ActionEvent event) {
    }
    protected void onMain_PasswordTFAction(Component c, ActionEvent event) {
    }
    protected void onMain_FacebookLoginButtonAction(Component c, ActionEvent event) {
    }
    protected void onMain_LoginButtonAction(Component c, ActionEvent event) {
    }
    protected void onMain_ForgotPasswordAction(Component c, ActionEvent event) {
    }
    /**
     * Empty default, reached only for a component named SignupButton under a root named Main; the
     * same name under the Signup root goes to onSignup_SignupButtonAction instead.
     */
    protected void onMain_SignupButtonAction(Component c, ActionEvent event) {
    }

}
