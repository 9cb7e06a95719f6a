// Stand-in for a Minecraft server: one world, 20 ticks a second, a console.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements BukkitScheduler {
    public static StandInServer current;
    public final List<Player> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    public final World world = () -> new ArrayList<>(entities);
    private final List<Timer> timers = new ArrayList<>();
    private final Player console = new Online(EntityType.PLAYER, null, false, "Console", null);
    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;
    private long ticks;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine();
            if (line.equals("stop")) break;
            thread.execute(() -> server.console(line));
        }
        thread.execute(server::stop);
        thread.shutdown();
    }

    public StandInServer() throws ReflectiveOperationException {
        current = this;
        Map<String, Map<String, Map<String, Object>>> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = description.getOrDefault("commands", Map.of());
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getConstructor().newInstance();
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public void tick() {
        ticks++;
        for (Timer timer : new ArrayList<>(timers)) {
            if (ticks >= timer.start && (ticks - timer.start) % timer.period == 0) timer.task.run();
        }
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Timer timer = new Timer(task, ticks + delay, period);
        timers.add(timer);
        return timer;
    }

    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("spawn")) {
            EntityType type = EntityType.valueOf(words[1].toUpperCase());
            String extra = words.length > 3 ? words[3] : null;
            boolean leashed = "leashed".equals(extra);
            for (int i = words.length > 2 ? Integer.parseInt(words[2]) : 1; i > 0; i--) {
                entities.add(type == EntityType.ITEM ? new Drop(extra) : new Mob(type, leashed ? null : extra, leashed));
            }
            System.out.println("World: " + entities.stream().map(Entity::getType).toList());
        } else if (words[0].equals("join")) {
            Online player = new Online(EntityType.PLAYER, null, false, words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)));
            players.add(player);
            entities.add(player);
        } else {
            dispatch(console, line);
        }
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        // Only say and the commands listed in plugin.yml are known here, while a real server also
        // runs its built-in commands and those of other plugins.
        if (words[0].equals("say")) {
            players.forEach(player -> player.sendMessage("[Server] " + line.trim().substring(3).trim()));
            return true;
        }
        Map<String, Object> command = commands.getOrDefault(words[0], Map.of());
        Object permission = command.get("permission");
        if (command.isEmpty() || permission != null && !sender.hasPermission((String) permission)) {
            sender.sendMessage("Unknown or not allowed: " + words[0]);
            return false;
        }
        // An empty Command is passed here, where Bukkit passes the registered command with its
        // name and settings.
        return plugin.onCommand(sender, new Command() {}, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private record Timer(Runnable task, long start, long period) implements BukkitTask {
        public void cancel() {
            current.timers.remove(this);
        }
    }

    private interface Spawned extends Entity {
        default void remove() {
            current.entities.remove(this);
        }
    }

    private record Drop(String getCustomName) implements Item, Spawned {
        public EntityType getType() {
            return EntityType.ITEM;
        }
    }

    private record Mob(EntityType getType, String getCustomName, boolean isLeashed) implements LivingEntity, Spawned {
    }

    /** A player, printing what it receives; the console has every permission. */
    private record Online(EntityType getType, String getCustomName, boolean isLeashed, String name, Set<String> permissions) implements Player, Spawned {
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        /**
         * Players pass only the permissions listed at join; Bukkit also grants plugin.yml defaults
         * and operator rights.
         */
        public boolean hasPermission(String permission) {
            return permissions == null || permissions.contains(permission);
        }
    }

    /** A boss bar: each of its players prints it when its title changes, while it is visible. */
    public static class Bar implements BossBar {
        private final Map<Player, String> shown = new HashMap<>();
        private String title;
        private double progress;
        private boolean visible = true;

        public Bar(String title) {
            this.title = title;
        }

        /**
         * Unlike Bukkit, where a new title or progress reaches viewers at once, the change shows
         * here only on a later addPlayer.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void addPlayer(Player player) {
            // A hidden bar records nobody here, so showing it later prints nothing until addPlayer
            // runs again; Bukkit keeps players on hidden bars.
            if (visible && !title.equals(shown.put(player, title))) {
                player.sendMessage(String.format("boss bar: %s (%.2f)", title, progress));
            }
        }

        public void removeAll() {
            shown.clear();
        }
    }
}
