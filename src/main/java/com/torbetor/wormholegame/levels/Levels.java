/*
 * Builds a fixed table of 25 waves once, when the class is first initialized, and exposes it
 * through the public waves array. Each wave gets a field color, in three cases a music track, and
 * an ordered array of events. Each event may name a spawn on the main wormhole, extra spawns in
 * numbered spawn slots, a list of power-ups and a time value. The private helper createSpawn packs
 * an enemy type, a count and a duration into one EnemySpawn, and the static block calls it for
 * every spawn it places. One local events array variable is reused and re-created for each wave
 * before that wave's events are filled in.
 */
package com.torbetor.wormholegame.levels;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.enemies.Enemies.EnemyType;
import com.torbetor.wormholegame.powerups.PowerUp.PowerUpType;

/**
 * Holds only static members, and callers read waves by index. The array slots and the Wave objects
 * in them are not final, so a write through waves[n] changes what every later reader of that wave
 * sees.
 */
public class Levels {
    /**
     * Sized for exactly the 25 waves the static block sets, indices 0 to 24. Any index of 25 or
     * more throws ArrayIndexOutOfBoundsException. The static block fills every slot from 0 to 24,
     * so none is left null.
     */
    public static final Wave waves[] = new Wave[25];

    /**
     * Returns a new EnemySpawn on each call, so no two events share one spawn object. Type, number
     * and duration are copied in as given with no range or null check. A duration of 0 (wave 16)
     * or a count as large as 300 (waves 12 and 17) passes through unchanged.
     */
    private static EnemySpawn createSpawn(EnemyType type, int number, int duration){
        EnemySpawn enemySpawn = new EnemySpawn();
        enemySpawn.duration = duration;
        enemySpawn.number = number;
        enemySpawn.type = type;
        return enemySpawn;
    }

    static {
        // Runs once, during class initialization, before any read of waves can see the table. Wave
        // 0 has three events. Each sends 10 BASIC enemies from the main wormhole with duration
        // 5000. The first two carry time 15000 and the last carries -1.
        waves[0] = new Wave();
        waves[0].fieldColor = Colors.BLUE;
        // Only waves 0, 9 and 19 assign music in this table. The other waves keep whatever a new
        // Wave holds in that field.
        waves[0].music = MusicManager.Track.MAIN;
        // new Event[3] starts as three nulls. The loop below puts a fresh Event in each slot so
        // the field writes that follow do not throw NullPointerException.
        Event[] events = new Event[3];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        // The wave stores this same array reference, so writing into events after this assignment
        // still fills the wave's own events.
        waves[0].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.BASIC, 10, 5000);
        events[0].time = 15000;
        events[1].mainWormhole = createSpawn(EnemyType.BASIC, 10, 5000);
        events[1].time = 15000;
        events[2].mainWormhole = createSpawn(EnemyType.BASIC, 10, 5000);
        events[2].time = -1;



        waves[1] = new Wave();
        waves[1].fieldColor = Colors.TURQUOISE;
        // events must be re-created here before use. waves[0].events still points at the old
        // array, so without a new array the writes below would overwrite wave 0's events.
        events = new Event[3];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[1].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.BASIC, 15, 5000);
        events[0].time = 10000;
        // FOLLOWER appears here with duration 2500, half the 5000 used by the BASIC spawns around
        // it.
        events[1].mainWormhole = createSpawn(EnemyType.FOLLOWER, 10, 2500);
        events[1].time = 20000;
        events[2].mainWormhole = createSpawn(EnemyType.BASIC, 10, 5000);
        // This writes into spawn without creating it, so the code relies on a new Event already
        // holding a spawn array. Other waves write indices 1 and 2 as well, so that array needs at
        // least three slots. In this final event, BASIC from the main wormhole and FOLLOWER from
        // slot 0 are set together.
        events[2].spawn[0] = createSpawn(EnemyType.FOLLOWER, 10, 2500);
        events[2].time = -1;




        waves[2] = new Wave();
        waves[2].fieldColor = Colors.PINK;
        events = new Event[3];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[2].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.BASIC, 20, 5000);
        events[0].time = 10000;
        // powerUps gets a fresh one-element array. Events that never set it keep the value a new
        // Event has.
        events[1].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[1].mainWormhole = createSpawn(EnemyType.SPINNER, 10, 5000);
        events[1].time = 10000;
        events[2].mainWormhole = createSpawn(EnemyType.FOLLOWER, 10, 5000);
        events[2].time = -1;




        waves[3] = new Wave();
        waves[3].fieldColor = Colors.PURPLE;
        events = new Event[3];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[3].events = events;
        // Wave 3 opens with two sources at once: 7 SHIELDER from the main wormhole and 20 FILLED
        // from spawn slot 0, both with duration 5000. This event's time of 30000 is the longest so
        // far.
        events[0].mainWormhole = createSpawn(EnemyType.SHIELDER, 7, 5000);
        events[0].spawn[0] = createSpawn(EnemyType.FILLED, 20, 5000);
        events[0].time = 30000;
        events[1].mainWormhole = createSpawn(EnemyType.DIVIDER, 15, 5000);
        events[1].time = 20000;
        events[2].mainWormhole = createSpawn(EnemyType.BASIC, 15, 5000);
        events[2].time = -1;




        waves[4] = new Wave();
        waves[4].fieldColor = Colors.DARK_GREEN;
        // Wave 4 is the first with four events. The array length must be at least the highest
        // index written plus one, so writing events[4] here would throw.
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[4].events = events;
        // The power-up and the spawn are set on the same first event. Field order inside one event
        // does not matter, because nothing reads the event until the whole block has run.
        events[0].powerUps = new PowerUpType[] {PowerUpType.EXTRA_LIFE};
        events[0].mainWormhole = createSpawn(EnemyType.WORM, 5, 5000);
        events[0].time = 10000;
        events[1].mainWormhole = createSpawn(EnemyType.FOLLOWER, 10, 5000);
        events[1].time = 10000;
        events[2].mainWormhole = createSpawn(EnemyType.BASIC, 15, 5000);
        events[2].time = 20000;
        events[3].mainWormhole = createSpawn(EnemyType.VANISHER, 10, 5000);
        events[3].time = -1;


        waves[5] = new Wave();
        waves[5].fieldColor = Colors.PINK;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[5].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.SHIELDER, 20, 5000);
        events[0].time = 10000;
        events[1].mainWormhole = createSpawn(EnemyType.BASIC, 25, 5000);
        events[1].time = 20000;
        events[2].powerUps = new PowerUpType[] {PowerUpType.SLOW_MO};
        events[2].mainWormhole = createSpawn(EnemyType.SHOOTER, 15, 5000);
        events[2].time = 10000;
        // For 8 WORM, duration 2000 is shorter than the 5000 used by every other spawn in this
        // wave.
        events[3].mainWormhole = createSpawn(EnemyType.WORM, 8, 2000);
        events[3].time = -1;





        waves[6] = new Wave();
        waves[6].fieldColor = Colors.YELLOW;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[6].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.FILLED, 20, 5000);
        events[0].time = 10000;
        events[1].powerUps = new PowerUpType[] {PowerUpType.SHIELD};
        // SHOOTER uses duration 2000 with time 30000, the longest time among this wave's events.
        events[1].mainWormhole = createSpawn(EnemyType.SHOOTER, 10, 2000);
        events[1].time = 30000;
        // This event sets only spawn slot 0 and no main wormhole spawn. Its mainWormhole stays as
        // a new Event has it.
        events[2].spawn[0] = createSpawn(EnemyType.SWARM, 50, 7000);
        events[2].time = 20000;
        events[3].mainWormhole = createSpawn(EnemyType.DIVIDER, 10, 5000);
        events[3].time = -1;




        waves[7] = new Wave();
        waves[7].fieldColor = Colors.LIME;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[7].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.SHIELDER, 10, 5000);
        events[0].time = 10000;
        events[1].mainWormhole = createSpawn(EnemyType.BASIC, 20, 5000);
        events[1].time = 20000;
        // NUKE is paired with the wave's largest spawn: 40 BASIC with duration 10000, against 5000
        // for the other three events.
        events[2].powerUps = new PowerUpType[] {PowerUpType.NUKE};
        events[2].mainWormhole = createSpawn(EnemyType.BASIC, 40, 10000);
        events[2].time = 20000;
        events[3].mainWormhole = createSpawn(EnemyType.SHOOTER, 20, 5000);
        events[3].time = -1;






        waves[8] = new Wave();
        waves[8].fieldColor = Colors.ORANGE;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[8].events = events;
        events[0].powerUps = new PowerUpType[] {PowerUpType.SPREAD_SHOT};
        // The same type, count and duration go to both the main wormhole and slot 0, so this one
        // event places 200 SWARM in total.
        events[0].mainWormhole = createSpawn(EnemyType.SWARM, 100, 15000);
        events[0].spawn[0] = createSpawn(EnemyType.SWARM, 100, 15000);
        events[0].time = 20000;
        events[1].mainWormhole = createSpawn(EnemyType.VANISHER, 20, 5000);
        events[1].time = 15000;
        events[2].mainWormhole = createSpawn(EnemyType.SHOOTER, 20, 5000);
        events[2].time = 20000;
        events[3].mainWormhole = createSpawn(EnemyType.SPINNER, 20, 5000);
        events[3].time = -1;




        waves[9] = new Wave();
        waves[9].fieldColor = Colors.RED;
        // Wave 9 switches to the SECOND track. Waves 10 to 18 set no music of their own.
        waves[9].music = MusicManager.Track.SECOND;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[9].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.BASIC, 40, 10000);
        // Two sources run in the opening event: 40 BASIC over duration 10000 from the main
        // wormhole and 10 VANISHER over 3000 from slot 0.
        events[0].spawn[0] = createSpawn(EnemyType.VANISHER, 10, 3000);
        events[0].time = 30000;
        events[1].powerUps = new PowerUpType[] {PowerUpType.EXTRA_LIFE};
        events[1].mainWormhole = createSpawn(EnemyType.SHIELDER, 10, 5000);
        events[1].time = 10000;
        events[2].mainWormhole = createSpawn(EnemyType.SHOOTER, 20, 10000);
        events[2].time = 30000;
        events[3].mainWormhole = createSpawn(EnemyType.SPINNER, 20, 5000);
        events[3].time = -1;








        waves[10] = new Wave();
        waves[10].fieldColor = Colors.BLACK;
        events = new Event[3];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[10].events = events;
        // Wave 10 has only three events, but with longer values than earlier waves. Event 0 sends
        // 30 WORM over duration 30000 with time 45000, the largest time in the table.
        events[0].mainWormhole = createSpawn(EnemyType.WORM, 30, 30000);
        events[0].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[0].time = 45000;
        events[1].mainWormhole = createSpawn(EnemyType.FOLLOWER, 30, 15000);
        events[1].time = 25000;
        events[2].mainWormhole = createSpawn(EnemyType.SPINNER, 20, 10000);
        events[2].spawn[0] = createSpawn(EnemyType.DIVIDER, 10, 5000);
        events[2].time = -1;



        waves[11] = new Wave();
        waves[11].fieldColor = Colors.ORANGE;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[11].events = events;
        // Wave 11's first two events set no main wormhole spawn. Event 0 fills slot 0, and event 1
        // fills slot 1 while its slot 0 stays as a new Event has it.
        events[0].spawn[0] = createSpawn(EnemyType.DIVIDER, 50, 30000);
        events[0].time = 15000;
        events[1].spawn[1] = createSpawn(EnemyType.DIVIDER, 50, 30000);
        events[1].time = 15000;
        events[2].mainWormhole = createSpawn(EnemyType.FILLED, 60, 30000);
        events[2].time = 30000;
        events[3].powerUps = new PowerUpType[] {PowerUpType.SPREAD_SHOT};
        // The closing event here has power-ups and slot 0 but no main wormhole spawn.
        events[3].spawn[0] = createSpawn(EnemyType.VANISHER, 20, 2000);
        events[3].time = -1;





        waves[12] = new Wave();
        waves[12].fieldColor = Colors.YELLOW;
        events = new Event[5];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[12].events = events;
        // 300 SWARM over duration 120000. Together with wave 20's first event, this is the largest
        // duration in the table. The event's own time is only 10000.
        events[0].mainWormhole = createSpawn(EnemyType.SWARM, 300, 120000);
        events[0].time = 10000;
        // Events 1 to 4 of wave 12 use only spawn slot 0, never the main wormhole.
        events[1].spawn[0] = createSpawn(EnemyType.BASIC, 20, 5000);
        events[1].time = 20000;
        events[2].spawn[0] = createSpawn(EnemyType.SPINNER, 20, 5000);
        events[2].time = 30000;
        events[3].powerUps = new PowerUpType[] {PowerUpType.SLOW_MO};
        events[3].spawn[0] = createSpawn(EnemyType.FOLLOWER, 25, 15000);
        events[3].time = 30000;
        events[4].spawn[0] = createSpawn(EnemyType.FILLED, 20, 10000);
        events[4].time = -1;



        waves[13] = new Wave();
        waves[13].fieldColor = Colors.TURQUOISE;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[13].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.BASIC, 100, 15000);
        events[0].time = 25000;
        events[1].mainWormhole = createSpawn(EnemyType.FOLLOWER, 50, 10000);
        events[1].time = 30000;
        events[2].powerUps = new PowerUpType[] {PowerUpType.SHIELD};
        // Duration 500 on both slots is the smallest nonzero duration in the table. It applies to
        // 20 BASIC and 20 FILLED in the same event.
        events[2].spawn[0] = createSpawn(EnemyType.BASIC, 20, 500);
        events[2].spawn[1] = createSpawn(EnemyType.FILLED, 20, 500);
        events[2].time = 20000;
        events[3].mainWormhole = createSpawn(EnemyType.BASIC, 30, 5000);
        events[3].time = -1;





        waves[14] = new Wave();
        waves[14].fieldColor = Colors.GREEN;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[14].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.SHOOTER, 20, 5000);
        events[0].time = 30000;
        events[1].mainWormhole = createSpawn(EnemyType.SHOOTER, 20, 5000);
        events[1].time = 20000;
        events[2].mainWormhole = createSpawn(EnemyType.FILLED, 30, 10000);
        events[2].powerUps = new PowerUpType[] {PowerUpType.EXTRA_LIFE};
        events[2].time = 30000;
        events[3].mainWormhole = createSpawn(EnemyType.SPINNER, 30, 5000);
        events[3].time = -1;




        waves[15] = new Wave();
        waves[15].fieldColor = Colors.BLUE;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[15].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.FILLED, 30, 5000);
        events[0].time = 20000;
        events[1].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[1].mainWormhole = createSpawn(EnemyType.WORM, 15, 10000);
        events[1].time = 10000;
        events[2].mainWormhole = createSpawn(EnemyType.BASIC, 50, 20000);
        events[2].time = 30000;
        events[3].mainWormhole = createSpawn(EnemyType.FOLLOWER, 30, 5000);
        events[3].time = -1;





        waves[16] = new Wave();
        waves[16].fieldColor = Colors.GREEN;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[16].events = events;
        // Every spawn in wave 16 has duration 0, and createSpawn stores that unchanged. Times are
        // short too: 10000, then 5000 twice.
        events[0].mainWormhole = createSpawn(EnemyType.SHIELDER, 10, 0);
        events[0].time = 10000;
        events[1].mainWormhole = createSpawn(EnemyType.BASIC, 50, 0);
        events[1].time = 5000;
        events[2].powerUps = new PowerUpType[] {PowerUpType.SPREAD_SHOT};
        events[2].spawn[0] = createSpawn(EnemyType.VANISHER, 35, 0);
        events[2].time = 5000;
        events[3].spawn[0] = createSpawn(EnemyType.BASIC, 40, 0);
        events[3].time = -1;




        waves[17] = new Wave();
        waves[17].fieldColor = Colors.GREEN;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[17].events = events;
        // 300 BASIC over duration 12000 from the main wormhole. Events 1 to 3 then use slot 0
        // only, with times 20000 and 60000, the second being the largest time before the last
        // event.
        events[0].mainWormhole = createSpawn(EnemyType.BASIC, 300, 12000);
        events[0].time = 10000;
        events[1].spawn[0] = createSpawn(EnemyType.DIVIDER, 20, 2000);
        events[1].time = 20000;
        events[2].spawn[0] = createSpawn(EnemyType.FILLED, 30, 10000);
        events[2].time = 60000;
        events[3].spawn[0] = createSpawn(EnemyType.WORM, 10, 5000);
        events[3].time = -1;





        waves[18] = new Wave();
        waves[18].fieldColor = Colors.GREEN;
        events = new Event[4];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[18].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.SWARM, 50, 2000);
        events[0].time = 10000;
        events[1].powerUps = new PowerUpType[] {PowerUpType.SHIELD};
        events[1].mainWormhole = createSpawn(EnemyType.SHOOTER, 30, 15000);
        events[1].time = 30000;
        // Slots 0, 1 and 2 each get 10 FOLLOWER with duration 1000, so this event places 30
        // FOLLOWER. It is the only event in this wave with three slots filled.
        events[2].spawn[0] = createSpawn(EnemyType.FOLLOWER, 10, 1000);
        events[2].spawn[1] = createSpawn(EnemyType.FOLLOWER, 10, 1000);
        events[2].spawn[2] = createSpawn(EnemyType.FOLLOWER, 10, 1000);
        events[2].time = 30000;
        events[3].mainWormhole = createSpawn(EnemyType.SPINNER, 30, 1000);
        events[3].time = -1;








        waves[19] = new Wave();
        waves[19].fieldColor = Colors.RED;
        // Wave 19 switches to the FINAL track.
        waves[19].music = MusicManager.Track.FINAL;
        // Twenty-two events, indices 0 to 21, each with 10 enemies in slot 0 and duration 5000.
        // Each has time 5000 except the last at -1, giving 21 × 5000 = 105000 of timed events and
        // 220 enemies in all. The eleven-type sequence from BASIC to the two SWARM entries runs
        // twice, restarting at index 11.
        events = new Event[22];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[19].events = events;
        events[0].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
        events[0].time = 5000;
        events[1].spawn[0] = createSpawn(EnemyType.FOLLOWER, 10, 5000);
        events[1].time = 5000;
        events[2].spawn[0] = createSpawn(EnemyType.SPINNER, 10, 5000);
        events[2].time = 5000;
        events[3].spawn[0] = createSpawn(EnemyType.SHIELDER, 10, 5000);
        events[3].time = 5000;
        // Power-ups in wave 19 land on events 3, 8 and 15 only: EXTRA_LIFE, DOUBLE_SHOT and
        // SLOW_MO.
        events[3].powerUps = new PowerUpType[] {PowerUpType.EXTRA_LIFE};
        events[4].spawn[0] = createSpawn(EnemyType.SHOOTER, 10, 5000);
        events[4].time = 5000;
        events[5].spawn[0] = createSpawn(EnemyType.WORM, 10, 5000);
        events[5].time = 5000;
        events[6].spawn[0] = createSpawn(EnemyType.FILLED, 10, 5000);
        events[6].time = 5000;
        events[7].spawn[0] = createSpawn(EnemyType.VANISHER, 10, 5000);
        events[7].time = 5000;
        events[8].spawn[0] = createSpawn(EnemyType.DIVIDER, 10, 5000);
        events[8].time = 5000;
        events[8].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[9].spawn[0] = createSpawn(EnemyType.SWARM, 10, 5000);
        events[9].time = 5000;
        events[10].spawn[0] = createSpawn(EnemyType.SWARM, 10, 5000);
        events[10].time = 5000;
        events[11].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
        events[11].time = 5000;
        events[12].spawn[0] = createSpawn(EnemyType.FOLLOWER, 10, 5000);
        events[12].time = 5000;
        events[13].spawn[0] = createSpawn(EnemyType.SPINNER, 10, 5000);
        events[13].time = 5000;
        events[14].spawn[0] = createSpawn(EnemyType.SHIELDER, 10, 5000);
        events[14].time = 5000;
        events[15].spawn[0] = createSpawn(EnemyType.SHOOTER, 10, 5000);
        events[15].time = 5000;
        events[15].powerUps = new PowerUpType[] {PowerUpType.SLOW_MO};
        events[16].spawn[0] = createSpawn(EnemyType.WORM, 10, 5000);
        events[16].time = 5000;
        events[17].spawn[0] = createSpawn(EnemyType.FILLED, 10, 5000);
        events[17].time = 5000;
        events[18].spawn[0] = createSpawn(EnemyType.VANISHER, 10, 5000);
        events[18].time = 5000;
        events[19].spawn[0] = createSpawn(EnemyType.DIVIDER, 10, 5000);
        events[19].time = 5000;
        events[20].spawn[0] = createSpawn(EnemyType.SWARM, 10, 5000);
        events[20].time = 5000;
        events[21].spawn[0] = createSpawn(EnemyType.SWARM, 10, 5000);
        events[21].time = -1;



        waves[20] = new Wave();
        waves[20].fieldColor = Colors.PURPLE;
        events = new Event[5];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[20].events = events;
        // Wave 20 opens with 100 FOLLOWER over duration 120000 from the main wormhole. Events 2
        // and 3 then fill slots 0 and 1 with pairs of types, each with duration 1000.
        events[0].mainWormhole = createSpawn(EnemyType.FOLLOWER, 100, 120000);
        events[0].time = 10000;
        events[1].powerUps = new PowerUpType[] {PowerUpType.SPREAD_SHOT};
        events[1].spawn[0] = createSpawn(EnemyType.WORM, 15, 15000);
        events[1].time = 30000;
        events[2].spawn[0] = createSpawn(EnemyType.SPINNER, 10, 1000);
        events[2].spawn[1] = createSpawn(EnemyType.SHOOTER, 10, 1000);
        events[2].time = 30000;
        events[3].spawn[0] = createSpawn(EnemyType.SHIELDER, 10, 1000);
        events[3].spawn[1] = createSpawn(EnemyType.BASIC, 20, 1000);
        events[3].time = 30000;
        events[4].mainWormhole = createSpawn(EnemyType.FILLED, 30, 5000);
        events[4].time = -1;





        waves[21] = new Wave();
        waves[21].fieldColor = Colors.BLACK;
        events = new Event[5];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[21].events = events;
        // 150 VANISHER over duration 45000 is the largest count in this wave. It is followed by
        // pairs in slots 0 and 1 with duration 1000.
        events[0].mainWormhole = createSpawn(EnemyType.VANISHER, 150, 45000);
        events[0].time = 30000;
        events[1].powerUps = new PowerUpType[] {PowerUpType.SHIELD};
        events[1].spawn[0] = createSpawn(EnemyType.DIVIDER, 15, 15000);
        events[1].time = 10000;
        events[2].spawn[0] = createSpawn(EnemyType.BASIC, 10, 1000);
        events[2].spawn[1] = createSpawn(EnemyType.SHIELDER, 10, 1000);
        events[2].time = 15000;
        events[3].spawn[0] = createSpawn(EnemyType.VANISHER, 10, 1000);
        events[3].spawn[1] = createSpawn(EnemyType.SWARM, 20, 1000);
        events[3].time = 15000;
        events[4].mainWormhole = createSpawn(EnemyType.SHOOTER, 10, 5000);
        events[4].time = -1;




        waves[22] = new Wave();
        waves[22].fieldColor = Colors.ORANGE;
        // Nine events, each using only the main wormhole with duration 10000. The first eight
        // carry time 10000, so 80000 passes before the WORM event. Counts are 20 per event, except
        // 10 SHIELDER and 10 WORM.
        events = new Event[9];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[22].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.FILLED, 20, 10000);
        events[0].time = 10000;
        events[1].mainWormhole = createSpawn(EnemyType.DIVIDER, 20, 10000);
        events[1].time = 10000;
        events[2].mainWormhole = createSpawn(EnemyType.SHIELDER, 10, 10000);
        events[2].time = 10000;
        events[3].mainWormhole = createSpawn(EnemyType.SPINNER, 20, 10000);
        events[3].time = 10000;
        events[4].mainWormhole = createSpawn(EnemyType.SHOOTER, 20, 10000);
        events[4].time = 10000;
        events[5].mainWormhole = createSpawn(EnemyType.BASIC, 20, 10000);
        events[5].time = 10000;
        events[6].mainWormhole = createSpawn(EnemyType.FOLLOWER, 20, 10000);
        events[6].time = 10000;
        events[7].mainWormhole = createSpawn(EnemyType.VANISHER, 20, 10000);
        events[7].time = 10000;
        events[8].mainWormhole = createSpawn(EnemyType.WORM, 10, 10000);
        events[8].time = -1;

        waves[23] = new Wave();
        waves[23].fieldColor = Colors.YELLOW;
        events = new Event[5];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[23].events = events;
        // Three slots each get 7 SHIELDER with duration 1000, so this opening event places 21
        // SHIELDER.
        events[0].spawn[0] = createSpawn(EnemyType.SHIELDER, 7, 1000);
        events[0].spawn[1] = createSpawn(EnemyType.SHIELDER, 7, 1000);
        events[0].spawn[2] = createSpawn(EnemyType.SHIELDER, 7, 1000);
        events[0].time = 10000;
        events[1].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[1].mainWormhole = createSpawn(EnemyType.DIVIDER, 100, 60000);
        events[1].time = 30000;
        // Event 2 sets power-ups and a time but no spawn at all, leaving mainWormhole and every
        // spawn slot as a new Event has them. Events 1, 3 and 4 each carry DOUBLE_SHOT.
        events[2].powerUps = new PowerUpType[] {PowerUpType.NUKE};
        events[2].time = 15000;
        events[3].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[3].spawn[0] = createSpawn(EnemyType.BASIC, 10, 1000);
        events[3].spawn[1] = createSpawn(EnemyType.FOLLOWER, 10, 1000);
        events[3].time = 15000;
        events[4].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[4].mainWormhole = createSpawn(EnemyType.DIVIDER, 10, 5000);
        events[4].time = -1;





        waves[24] = new Wave();
        waves[24].fieldColor = Colors.GREEN;
        // Wave 24 has ten events, each on the main wormhole with duration 3000 and time 20000, so
        // the ten times sum to 200000. Its enemy types mostly follow the order of wave 19's
        // sequence.
        events = new Event[10];
        for(int i = 0; i < events.length; i++){
            events[i] = new Event();
        }
        waves[24].events = events;
        events[0].mainWormhole = createSpawn(EnemyType.BASIC, 30, 3000);
        events[0].time = 20000;
        events[1].mainWormhole = createSpawn(EnemyType.FOLLOWER, 25, 3000);
        events[1].time = 20000;
        // DOUBLE_SHOT on event 2 and SLOW_MO on event 7 are the only power-ups in wave 24.
        events[2].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
        events[2].mainWormhole = createSpawn(EnemyType.SHIELDER, 10, 3000);
        events[2].time = 20000;
        events[3].mainWormhole = createSpawn(EnemyType.SWARM, 50, 3000);
        events[3].time = 20000;
        events[4].mainWormhole = createSpawn(EnemyType.FILLED, 25, 3000);
        events[4].time = 20000;
        events[5].mainWormhole = createSpawn(EnemyType.WORM, 15, 3000);
        events[5].time = 20000;
        events[6].mainWormhole = createSpawn(EnemyType.VANISHER, 25, 3000);
        events[6].time = 20000;
        events[7].powerUps = new PowerUpType[] {PowerUpType.SLOW_MO};
        events[7].mainWormhole = createSpawn(EnemyType.SHOOTER, 20, 3000);
        events[7].time = 20000;
        events[8].mainWormhole = createSpawn(EnemyType.DIVIDER, 20, 3000);
        events[8].time = 20000;
        // This is the last write of the static block. Once it returns, all 25 slots of waves hold
        // filled Wave objects.
        events[9].mainWormhole = createSpawn(EnemyType.SPINNER, 25, 3000);
        events[9].time = 20000;
    }
}
