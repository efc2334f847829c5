package com.obreria.playercomponents.components.facerecognition;

import com.obreria.models.programdata.ActionData;

/**
 * 动作.
<ac>
<remark>1-2,a,1</remark>
<timeout>10</timeout>
</ac>
remark标签定义了该项动作的条件、权规、性别条件。

条件：
1-2 表示年龄为1至2岁
a 表示适用于所有性别
m 表示只适用于男性
f 表示只适用于女性
(条件之间用 逗号 或 | 来分隔)

权规：数字越大，优先级越高（只有一个数字）
 */
class Action
{
	/**
	 * 动作数据
	 */
	public ActionData data;
	
	/**
	 * 最小年龄
	 */
	public int minAge = 0;
	
	/**
	 * 最大年龄
	 */
	public int maxAge = 1000;
	
	/**
	 * 性别 
	 * 1=female
	 * 2=male
	 * 3=all
	 */
	public int gender = 0;
	
	/**
	 * 优先级
	 */
	public int priority = 0;
}
