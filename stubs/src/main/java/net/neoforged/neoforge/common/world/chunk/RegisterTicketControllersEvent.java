// Stand-in: NeoForge's RegisterTicketControllersEvent.
package net.neoforged.neoforge.common.world.chunk;
import java.util.*;
import net.neoforged.bus.api.*;

public class RegisterTicketControllersEvent extends Event {
    public static final Set<TicketController> REGISTERED = new LinkedHashSet<>();
    public void register(TicketController controller) { REGISTERED.add(controller); }
}
