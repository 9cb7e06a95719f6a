/*
 * End-to-end tests: each writes a config.yml, boots the plugin in StandInServer and drives it with
 * console lines and ticks paced in real time. Results come from three places: chat printed to the
 * captured stdout, messages logged under XClearlag, and the entity types left in the world. start
 * must come before console, run and world, because they use the server it creates, and console and
 * run return only the lines printed during that call.
 */
package com.dradazo.xclearlag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class XClearlagTest {
    private static final Path CONFIG = Path.of("plugins/XClearlag/config.yml");
    private static final String PREFIX = "§8[§bX-ClearLag§8] §7";
    private final Logger logger = Logger.getLogger("XClearlag");
    private final List<String> log = new ArrayList<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void capture() {
        System.setOut(new PrintStream(out, true));
        // Replaces the previous test's filter; each test instance has a fresh list, and because
        // add returns true the records are still logged.
        logger.setFilter(record -> log.add(record.getMessage()));
    }

    private void start(String config, String... lines) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, config);
        server = new StandInServer();
        console(lines);
    }

    private List<String> console(String... lines) {
        out.reset();
        for (String line : lines) server.console(line);
        return out.toString().lines().toList();
    }

    private List<String> run(double seconds) throws InterruptedException {
        out.reset();
        // Sleeps 50 ms per tick to keep 20 ticks a second in wall time, so run(2) is 40 ticks.
        for (int i = 0; i < seconds * 20; i++) {
            Thread.sleep(50);
            server.tick();
        }
        return out.toString().lines().toList();
    }

    private String world() {
        return Bukkit.getWorlds().get(0).getEntities().stream().map(Entity::getType).toList().toString();
    }

    @Test
    void startSavesTheDefaultConfigAndStartsItsTask() throws Exception {
        Files.deleteIfExists(CONFIG);
        server = new StandInServer();
        // The bundled config must start exactly one task and log nothing else.
        assertEquals(List.of("Started 1 task(s)."), log);
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(CONFIG));
    }

    @Test
    void scheduledClearWaitsForMinPlayersThenRemovesListedEntitiesRunsCommandsAndNotifies() throws Exception {
        start("""
                tasks: {t: {interval: 2, min-players: 2, countdown: [1], entities: [ZOMBIE], commands: [say done]}}
                messages: {countdown: '%time%s', cleared: '%count% cleared'}
                """, "join Steve xclearlag.notify", "spawn ZOMBIE 2", "spawn COW");
        // Steve alone is below min-players 2, so the first 2-second cycle passes silently.
        assertEquals(List.of(), run(2));
        console("join Alex");
        // With two players, the next cycle sends the 1s countdown and the clear report to Steve,
        // who has xclearlag.notify, and the say command to both players.
        assertEquals(List.of("[Steve] " + PREFIX + "1s", "[Steve] [Server] done", "[Alex] [Server] done", "[Steve] " + PREFIX + "2 cleared"), run(2));
        assertEquals("[PLAYER, COW, PLAYER]", world());
    }

    @Test
    void clearSparesPlayersProtectedNamedLeashedAndUnlistedEntities() throws Exception {
        start("""
                tasks:
                  drops: {entities: []}
                  kept: {entities: [ZOMBIE, VILLAGER], protected-entities: [VILLAGER], remove-drops: false}
                  loose: {entities: [ZOMBIE], protect-named: false, protect-leashed: false, remove-drops: false}
                """, "join Steve", "spawn VILLAGER", "spawn ZOMBIE 1 Bob", "spawn ZOMBIE 1 leashed", "spawn ZOMBIE", "spawn COW", "spawn ITEM",
                "xclearlag clear drops", "xclearlag clear kept");
        // drops removes only the ITEM; kept spares the protected villager and the named and
        // leashed zombies.
        assertEquals("[PLAYER, VILLAGER, ZOMBIE, ZOMBIE, COW]", world());
        console("spawn ITEM", "xclearlag clear loose");
        // With both protections off, loose takes the other two zombies and, because remove-drops
        // is false, leaves the new ITEM.
        assertEquals("[PLAYER, VILLAGER, COW, ITEM]", world());
    }

    @Test
    void countdownCommandsRunAtTheirSecondAndBadKeysAreLogged() throws Exception {
        start("tasks: {t: {interval: 2, countdown-commands: {1: [say soon], soon: [say never]}}}", "join Steve");
        // Only the command keyed 1 runs; soon is not a second, so it is logged and skipped.
        assertEquals(List.of("[Steve] [Server] soon"), run(1.2));
        assertEquals(List.of("Invalid countdown second 'soon' in task 't'", "Started 1 task(s)."), log);
    }

    @Test
    void bossBarShowsTheTimeLeftUntilStopEndsTheTask() throws Exception {
        start("tasks: {t: {interval: 3, entities: [ZOMBIE]}}\nbossbar: {enabled: true, title: '%time%s'}", "join Steve", "spawn ZOMBIE");
        // The printed progress matches seconds left over the 3-second interval, so 1 of 3 prints
        // as 0.33.
        assertEquals(List.of("[Steve] boss bar: 1s (0.33)", "[Steve] boss bar: 0s (0.00)"), run(2.2));
        server.stop();
        // Once stop has run, nothing prints and the zombie outlives its clear time.
        assertEquals(List.of(), run(1.5));
        assertEquals("[PLAYER, ZOMBIE]", world());
    }

    @Test
    void lowTpsClearsTheTasksToRunAtOnce() throws Exception {
        start("""
                tasks: {a: {entities: [ZOMBIE]}, b: {entities: [COW]}}
                tps-check: {enabled: true, interval: 1, threshold: 25, task-to-run: [a]}
                """, "spawn ZOMBIE", "spawn COW");
        // run paces about 20 ticks a second, below threshold 25, so the check after one second
        // runs only task a: the zombie goes and task b's cow stays.
        run(1.1);
        assertEquals("[COW]", world());
    }

    @Test
    void clearCommandReportsTheCountOrAMissingTaskInTheConfiguredMessages() throws Exception {
        start("""
                prefix: '&a[P] '
                tasks: {a: {entities: [ZOMBIE]}, b: {entities: [COW]}}
                messages: {cleared: '&c%count% by %task%', cleared-none: '', task-not-found: 'no %task%'}
                """, "spawn ZOMBIE 2", "spawn COW");
        // A bare clear reports each task; clear a finds nothing, and its empty cleared-none
        // message sends nothing; & codes in the prefix and messages become §.
        assertEquals(List.of("[Console] §a[P] §c2 by a", "[Console] §a[P] §c1 by b", "[Console] §a[P] no nosuch"),
                console("xclearlag clear", "xclearlag clear a", "xclearlag clear nosuch"));
    }

    @Test
    void reloadRestartsTheEditedTasksAndTpsCheckAndTimeShowsThem() throws Exception {
        start("tasks: {clearlag: {entities: [ZOMBIE]}}\ntps-check: {enabled: true, interval: 1, threshold: 25}");
        Files.writeString(CONFIG, """
                tasks: {clearlag: {interval: 60, entities: [ZOMBIE]}, b: {interval: 10}, c: {enabled: false}}
                tps-check: {enabled: true, interval: 5, threshold: 16}
                messages: {time: '%task% %time%'}
                """);
        console("xclearlag reload", "spawn ZOMBIE");
        run(5.1);
        // The zombie stays because the reloaded clearlag task now waits 60 seconds and TPS near 20
        // is above the new threshold of 16.
        assertEquals("[ZOMBIE]", world());
        // The disabled task c is not listed.
        assertEquals(List.of("[Console] " + PREFIX + "clearlag 54", "[Console] " + PREFIX + "b 4"), console("xclearlag time"));
    }
}
