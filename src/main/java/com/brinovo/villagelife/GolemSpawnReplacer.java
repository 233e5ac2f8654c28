package com.brinovo.villagelife;

import java.util.List;

import net.minecraft.entity.monster.EntityIronGolem;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.Village;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class GolemSpawnReplacer {
    
    private static int spawnAttempts = 0;
    private static long lastLogTime = 0;
    
    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // Only handle spawning on server side
        if (event.getWorld().field_72995_K) return;
        
        // Check if this is a vanilla iron golem
        if (event.getEntity() instanceof EntityIronGolem && 
            !(event.getEntity() instanceof CustomIronGolem)) {
            
            EntityIronGolem vanillaGolem = (EntityIronGolem) event.getEntity();
            spawnAttempts++;
            
            // Only replace golems that have just been created
            if (vanillaGolem.field_70173_aa != 0) {
                return;
            }
            
            // Check if we've reached the max golem limit for this village
            BlockPos golemPos = new BlockPos(vanillaGolem.field_70165_t, vanillaGolem.field_70163_u, vanillaGolem.field_70161_v);
            Village nearestVillage = event.getWorld().func_175714_ae().func_176056_a(golemPos, 32);
            
            // With no village within 32 blocks there is no cap, and the golem is always replaced.
            if (nearestVillage != null) {
                // Max golems = 1 per 10 villagers (minimum 1)
                int villageRadius = nearestVillage.func_75568_b();
                BlockPos villageCenter = nearestVillage.func_180608_a();
                
                // Only CustomIronGolem entities inside the village radius on X/Z and within 10
                // blocks up or down of the centre are counted; vanilla golems are not.
                AxisAlignedBB searchBox = new AxisAlignedBB(
                    villageCenter.func_177958_n() - villageRadius,
                    villageCenter.func_177956_o() - 10,
                    villageCenter.func_177952_p() - villageRadius,
                    villageCenter.func_177958_n() + villageRadius,
                    villageCenter.func_177956_o() + 10,
                    villageCenter.func_177952_p() + villageRadius
                );
                
                List<CustomIronGolem> existingGolems = event.getWorld().func_72872_a(CustomIronGolem.class, searchBox);
                int villagerCount = nearestVillage.func_75562_e(); // gets the number of villagers
                // Integer division: 9 villagers allow 1 golem, 25 allow 2, 30 allow 3.
                int golemCapacity = Math.max(1, villagerCount / 10); // 1 golem per 10 villagers, minimum 1
                
                if (existingGolems.size() >= golemCapacity) {
                    // At capacity - cancel spawn
                    event.setCanceled(true);
                    return;
                }
            }
            
            // Cancel vanilla golem and try to spawn our custom one in the same location
            event.setCanceled(true);
            
            // Get position from vanilla golem - use exact X,Z, adjust Y if needed
            double spawnX = vanillaGolem.field_70165_t;
            double spawnY = vanillaGolem.field_70163_u;
            double spawnZ = vanillaGolem.field_70161_v;
            
            // Validate spawn position - check if it's solid (would suffocate the golem)
            BlockPos feetPos = new BlockPos(spawnX, spawnY, spawnZ);
            // Headroom is only checked when the feet block is solid; a clear feet block is used as
            // is.
            if (event.getWorld().func_180495_p(feetPos).func_185904_a().func_76220_a()) {
                // Try one block up
                BlockPos adjustedPos = feetPos.func_177984_a();
                boolean hasRoom = true;
                
                // Check for 3 blocks of clear space
                for (int y = 0; y <= 2; y++) {
                    BlockPos checkPos = adjustedPos.func_177981_b(y);
                    if (event.getWorld().func_180495_p(checkPos).func_185904_a().func_76220_a()) {
                        hasRoom = false;
                        break;
                    }
                }
                
                if (!hasRoom) {
                    return; // Cannot spawn here
                }
                
                // Only Y is snapped to the block grid: a vanilla Y of 64.3 becomes 65.0, while X
                // and Z keep their fractions.
                spawnY = adjustedPos.func_177956_o();
            }
            
            // Spawn our custom golem at the validated position
            CustomIronGolem customGolem = new CustomIronGolem(event.getWorld());
            customGolem.func_70107_b(spawnX, spawnY, spawnZ);
            customGolem.field_70177_z = vanillaGolem.field_70177_z;
            customGolem.field_70125_A = vanillaGolem.field_70125_A;
            customGolem.func_70849_f(vanillaGolem.func_70850_q());
            
            event.getWorld().func_72838_d(customGolem);
        }
        
        // Record the time of the last periodic check, at most once a minute
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime > 60000) { // 1 minute
            lastLogTime = currentTime;
        }
    }
}
