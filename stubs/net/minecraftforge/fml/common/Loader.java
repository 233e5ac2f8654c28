// Stand-in for Forge 1.12.2's mod loading (not Forge's code): loads a @Mod class as Forge does, and opens its settings screen as Forge's mod list does.
package net.minecraftforge.fml.common;

import java.io.File;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.client.IModGuiFactory;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.Side;

public class Loader {

    /** Makes the instance, then calls its @Mod.EventHandler methods: pre-init, then init. */
    public static Object loadMod(Class<?> modClass, File configDir, Side side) throws ReflectiveOperationException {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " carries no @Mod");
        }
        Object instance = modClass.getConstructor().newInstance();
        callHandlers(instance, new FMLPreInitializationEvent(mod.modid(), configDir));
        callHandlers(instance, new FMLInitializationEvent(side));
        return instance;
    }

    private static void callHandlers(Object instance, Object event) throws ReflectiveOperationException {
        for (Method method : instance.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(instance, event);
            }
        }
    }

    /** Instantiates the class named in @Mod(guiFactory) and shows the settings screen it makes. */
    public static GuiScreen openConfigScreen(Class<?> modClass, GuiScreen parentScreen) throws ReflectiveOperationException {
        String factoryName = modClass.getAnnotation(Mod.class).guiFactory();
        IModGuiFactory factory = (IModGuiFactory) Class.forName(factoryName).getConstructor().newInstance();
        Minecraft mc = Minecraft.func_71410_x();
        factory.initialize(mc);
        if (!factory.hasConfigGui()) {
            return null;
        }
        GuiScreen screen = factory.createConfigGui(parentScreen);
        mc.displayGuiScreen(screen);
        return screen;
    }
}
