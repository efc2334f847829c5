package com.obreria.player.service.datarequest;

/** 拥有 DataRequest 的对象（由 DataRoutine 实现） */
interface DataRequestOwner
{
}
